/*
 * Gson target for a response whose only content is the camera info object under the "info" key.
 */
package com.torterex.wsdk.domain.camera.setting;

import com.google.gson.annotations.SerializedName;

public class GsonCameraInfoResponse {
    @SerializedName(value = "info")
    public GsonSettingModels.CameraInfo info;
}
