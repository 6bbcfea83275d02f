package com.torterex.wsdk.domain.camera.discover.contract;

import android.content.Context;

import com.torterex.wsdk.domain.camera.discover.GpCameraDiscoverer;

/**
 * Interface for a factory that creates device discoverers
 */
public interface IDeviceDiscovererFactory<T> {

    /**
     * Gets an appropriate discoverer for the camera
     * @param camera
     */
    IDeviceDiscoverer<T> create(Context context, GpCameraDiscoverer camera);
}
