/*
 * Receives the changed list of discovered records, together with the camera discoverer it belongs
 * to.
 */
package com.torterex.wsdk.domain.camera.discover.contract;

import com.torterex.wsdk.domain.camera.discover.GpCameraDiscoverer;

import java.util.List;

public interface IDiscoveryListener<T> {
    void onDiscoveredRecordsChanged(GpCameraDiscoverer parent, List<T> discoveredRecords);
}
