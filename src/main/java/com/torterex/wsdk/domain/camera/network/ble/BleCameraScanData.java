/*
 * Holds what was decoded from a camera's BLE advertisement and scan response: status flags,
 * feature-support flags, a model id and several uppercase hex strings. BleCameraScanDataParser
 * fills it through its builder, and debugDump turns the fields into name=value lines for logging.
 */
package com.torterex.wsdk.domain.camera.network.ble;

/**
 * Bluetooth low energy data parsed out of an advertisement packet. 
 *
 */
public class BleCameraScanData
    {
    /**
     * Each status flag is one bit of the advertisement's status byte.
     */
    public final boolean IsHostPowerOn;
    public final boolean IsWifiOn;
    public final boolean IsPairing;
    public final boolean IsCentralRole;
    public final boolean IsWireless20Camera;

    /**
     * -1 in the default instance; otherwise the raw signed byte from the advertisement, so values
     * above 0x7F come out negative.
     */
    public final int CameraModelId;
    /**
     * Uppercase hex, two characters per byte, or empty when the source bytes were too short.
     */
    public final String CameraPartialWifiMacAddress;
    public final String CameraHash;
    public final String CameraPartialSerialNumber;

    // Feature support.
    public boolean SupportsCameraControl;
    public boolean SupportsBleSensorData;
    public boolean SupportsWidebandAudio;
    public boolean SupportsBleMasterAndSlave;

    /**
     * All flags false, model id -1 and all strings empty; the parser returns this for empty or
     * unknown-schema data.
     */
    BleCameraScanData()
        {
        this(false, false, false, false, false, -1, "", "", "", false, false, false, false);
        }

    /**
     * Arguments are positional and several share a type, so keep the order in step with the
     * builder's build call.
     */
    BleCameraScanData(boolean isHostPowerOn, boolean isWifiOn, boolean isPairing, boolean isCentralRole, boolean isWireless20Camera, int cameraModelId,
            String cameraPartialWifiMacAddress, String cameraHash, String cameraPartialSerialNumber,
            boolean supportsCameraControl, boolean supportsBleSensorData, boolean supportsWidebandAudio,
            boolean supportsBleMasterAndSlave)
        {
        IsHostPowerOn = isHostPowerOn;
        IsWifiOn = isWifiOn;
        IsPairing = isPairing;
        IsCentralRole = isCentralRole;
        IsWireless20Camera = isWireless20Camera;
        CameraModelId = cameraModelId;
        CameraPartialWifiMacAddress = cameraPartialWifiMacAddress;
        CameraHash = cameraHash;
        CameraPartialSerialNumber = cameraPartialSerialNumber;
        SupportsCameraControl = supportsCameraControl;
        SupportsBleSensorData = supportsBleSensorData;
        SupportsWidebandAudio = supportsWidebandAudio;
        SupportsBleMasterAndSlave = supportsBleMasterAndSlave;
        }

    /**
     * Gives one name=value pair per line, ending with a newline.
     */
    String debugDump()
        {
        StringBuilder sb = new StringBuilder();
        sb.append("IsHostPowerOn=").append(IsHostPowerOn);
        sb.append("\nIsWifiOn=").append(IsWifiOn);
        sb.append("\nIsHostPowerOn=").append(IsHostPowerOn);
        sb.append("\nIsPairing=").append(IsPairing);
        sb.append("\nIsCentralRole=").append(IsCentralRole);
        sb.append("\nIsWireless20Camera=").append(IsWireless20Camera);
        sb.append("\nCameraModelId=").append(CameraModelId);
        sb.append("\nCameraPartialWifiMacAddress=").append(CameraPartialWifiMacAddress);
        sb.append("\nCameraHash=").append(CameraHash);
        sb.append("\nCameraPartialSerialNumber=").append(CameraPartialSerialNumber);
        sb.append("\nSupportsCameraControl=").append(SupportsCameraControl);
        sb.append("\nSupportsBleSensorData=").append(SupportsBleSensorData);
        sb.append("\nSupportsWidebandAudio=").append(SupportsWidebandAudio);
        sb.append("\nSupportsBleMasterAndSlave=").append(SupportsBleMasterAndSlave);
        sb.append("\n");
        return sb.toString();
        }

    }
