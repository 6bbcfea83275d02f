/*
 * Keeps one process-wide list of cameras behind synchronized methods, so callers can add, remove
 * and look up cameras by guid. getCameras returns a copy, so a caller can iterate it while other
 * threads change the list.
 */
package com.torterex.wsdk.domain.camera;

import android.text.TextUtils;

import com.torterex.common.Log;

import java.util.ArrayList;
import java.util.List;

public class CameraCollection {
    private static final String TAG = CameraCollection.class.getSimpleName();
    private static final CameraCollection mInstance = new CameraCollection();
    /**
     * Duplicates are not checked, so the same camera can be added twice, and remove takes out only
     * the first equal entry.
     */
    private List<GoProCamera> mCameras = new ArrayList<>();

    private CameraCollection() {

    }

    public static CameraCollection getInstance() {
        return mInstance;
    }

    public synchronized List<GoProCamera> getCameras() {
        return new ArrayList<>(mCameras);
    }


    public synchronized void add(GoProCamera camera) {
        Log.i(TAG, "Camera added: " + camera.getGuid());
        for (GoProCamera c : mCameras) {
            Log.i(TAG, "Existing Camera: " + c.getGuid());
        }
        mCameras.add(camera);
    }


    public synchronized boolean remove(GoProCamera camera) {
        Log.i(TAG, "Camera removed: " + camera.getGuid());
        return mCameras.remove(camera);
    }


    /**
     * A null or empty guid returns null without scanning; otherwise the first camera with an equal
     * guid is returned.
     */
    public synchronized GoProCamera get(String mesh_guid) {
        if (TextUtils.isEmpty(mesh_guid)) {
            return null;
        }
        for (GoProCamera camera : mCameras) {
            if (TextUtils.equals(mesh_guid, camera.getGuid())) {
                return camera;
            }
        }
        return null;
    }
}
