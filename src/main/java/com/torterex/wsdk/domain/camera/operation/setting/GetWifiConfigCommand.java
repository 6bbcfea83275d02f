/*
 * Reads the camera access point's SSID and password over BLE, using one GATT read request per
 * characteristic of the AP service, and packs them into a WifiConfig. A null or empty read becomes
 * the empty-string marker. If either value is a marker, the result is flagged as failed, but it
 * still carries the WifiConfig.
 */
package com.torterex.wsdk.domain.camera.operation.setting;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants;
import com.torterex.wsdk.domain.camera.network.ble.BleGattReadAndWaitRequest;
import com.torterex.wsdk.domain.camera.network.ble.Wireless20Device;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.setting.model.WifiConfig;

public class GetWifiConfigCommand extends CameraCommandBase {
    public static final String INVALID_SSID = "";
    public static final String INVALID_PWD = "";

    @Override
    public CameraCommandResult<WifiConfig> execute(BleCommandSender commandSender) {
        final Wireless20Device device = commandSender.getDevice();
        // With no device from the sender, no reads are made.
        if (device == null) return CameraCommandResult.FAIL;

        String ssid = getApSsid(device);
        String pwd = getApPwd(device);
        // Both markers are the empty string. So a zero-byte SSID read gives success false while
        // the WifiConfig still holds whatever password was read.
        boolean isValid = !INVALID_SSID.equals(ssid) && !INVALID_PWD.equals(pwd);
        return new CameraCommandResult<>(isValid, new WifiConfig(ssid, pwd));
    }

    /**
     * Public and static, so callers can read the SSID without a command instance.
     */
    public static String getApSsid(final Wireless20Device device) {
        final BleGattReadAndWaitRequest getSsidReq = new BleGattReadAndWaitRequest("getApSsid");
        getSsidReq.setUUID(BleConstants.BleServices.GoProAP.getUuid(),
                BleConstants.GoProAPChars.SSID.getUuid());

        final byte[] data = (byte[]) device.executeRequestAndWait(getSsidReq).getResultData();
        final String ssid;
        if (data != null && data.length != 0) {
            // Decodes the bytes with the platform default charset.
            ssid = new String(data);
        } else {
            ssid = INVALID_SSID;
        }
        return ssid;
    }

    /**
     * Same read pattern as getApSsid, but on the Password characteristic, and bound to an
     * instance.
     */
    private String getApPwd(final Wireless20Device device) {
        // Get camera AP password
        final BleGattReadAndWaitRequest getPwdReq = new BleGattReadAndWaitRequest("getApPwd");
        getPwdReq.setUUID(BleConstants.BleServices.GoProAP.getUuid(),
                BleConstants.GoProAPChars.Password.getUuid());

        final byte[] data = (byte[]) device.executeRequestAndWait(getPwdReq).getResultData();
        final String pwd;
        if (data != null && data.length != 0) {
            pwd = new String(data);
        } else {
            pwd = INVALID_PWD;
        }
        return pwd;
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_GET_WIFI_CONFIG";
    }
}
