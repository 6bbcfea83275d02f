/*
 * Gives the three media field enums one shared type. It also holds a single list of all their
 * constants, built once when the interface is initialized.
 */
package com.torterex.wsdk.domain.camera.operation.media.model.mediaFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public interface ICameraMediaFieldEnum {
    /**
     * Constants appear in a fixed order: boolean, then integer, then integer-array. The list is a
     * mutable ArrayList that every user of the interface shares.
     */
    List<? extends ICameraMediaFieldEnum> allValues = new ArrayList<ICameraMediaFieldEnum>() {{
        addAll(Arrays.asList(CameraMediaBooleanField.values()));
        addAll(Arrays.asList(CameraMediaIntegerField.values()));
        addAll(Arrays.asList(CameraMediaIntegerArrayField.values()));
    }};
}
