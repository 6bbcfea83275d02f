package com.torterex.wsdk.domain.camera.constants;

/**
 * Camera virtual fields that are not defined in an {@link IScDataSource}.
 * @see ICStatusService
 */
public enum CameraFields {
    /**
     * {@link CameraModes} integer value
     */
    Mode,

    /**
     * All of the data should be available in {@link com.torterex.wsdk.domain.camera.models.ScView} and {@link com.torterex.wsdk.domain.camera.models.ScDataSource} instead
     */
    @Deprecated
    General,

    /**
     * The subset of {@link #General} values that would change the UI interface if changed.
     * Only useful for existing UIs that attempt to guard against rapid changes in the camera.
     * Strongly discouraged for newer designs.
     */
    GeneralExtended,

    /**
     * Boolean for the Camera power state. Useful for determining when a camera has been disconnected
     * mechanically from the phone.
     */
    CameraPower,

    /**
     * Boolean for the Camera ready state.
     * False if the camera is performs an ongoing operation such as Capture or Download or Cooling.
     */
    CameraReady,

    /**
     * List of battery items {@link com.torterex.wsdk.domain.camera.models.BatteryLevel} associated with the camera.
     *
     * This data is intended for UI usage, you should consider this availability of this property
     * to be immediate and recurring in nature. An empty collection means that the camera has no batteries.
     *
     * Battery levels for all removable batteries as well as the internal battery (if non-removable) are represented.
     *
     * Devices that do not have battery level support will not send this data to the service.
     */
    BatteryLevelsAndTime,

    /**
     * Event for when the OTA update process has been cancelled
     */
    OtaCancelled,

    /**
     * Event for when reconnecting after an OTA fails.
     * Please note that this is not a connection event but rather an event within the reconnection flow.
     */
    OtaReconnectFailed,

    /**
     * Event for when the service status updates.
     */
    ServiceStatusUpdated
}
