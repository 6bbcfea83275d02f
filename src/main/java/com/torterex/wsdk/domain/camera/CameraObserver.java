package com.torterex.wsdk.domain.camera;

import com.torterex.wsdk.domain.camera.constants.CameraFields;

import java.util.EnumSet;

/**
 * Implementors will be informed when data changed.
 *
 */
public interface CameraObserver {

    /**
     * Implementors should check what field changed and perform actions on it.
     *
     * @param cameraFields the fields that changed
     */
    void onDataChanged(EnumSet<CameraFields> cameraFields);
}
