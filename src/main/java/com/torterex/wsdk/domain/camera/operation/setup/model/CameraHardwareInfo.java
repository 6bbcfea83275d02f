/*
 * Holds a camera's hardware details in final fields. newInstance parses a JSON info response with
 * Gson, copies its info fields into a Builder, and passes that builder to the private constructor.
 * The Builder can also be used on its own through build. Because newInstance never sets the WiFi
 * firmware version or the Bluetooth address, WiFi firmware falls back to the main firmware version
 * and BluetoothAddress stays null on that path.
 */
package com.torterex.wsdk.domain.camera.operation.setup.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.torterex.common.GPStreamUtil;
import com.torterex.wsdk.domain.camera.setting.GsonCameraInfoResponse;

import java.io.InputStream;
import java.io.InputStreamReader;

public class CameraHardwareInfo
{
    /**
     * Fields are public and final. Getters mirror only some of them, so ModelName, BoardType and
     * BluetoothAddress are read straight from the fields.
     */
    public final int ModelNumber;
    public final String ApSsid;
    public final String FirmwareVersion;
    public final String WifiFirmwareVersion;
    public final String ApMacAddress;
    public final String SerialNumber;
    public final boolean IsDefaultCredentials;
    public final String BoardType;
    public final String ModelName;
    public final String BluetoothAddress;

    public int getModelNumber()
    {
        return ModelNumber;
    }

    public String getFirmwareVersion()
    {
        return FirmwareVersion;
    }

    public String getWifiMacAddress()
    {
        return ApMacAddress;
    }

    public String getWifiFirmwareVersion()
    {
        return WifiFirmwareVersion;
    }

    public String getSsid()
    {
        return ApSsid;
    }

    public boolean isDefaultCredentials()
    {
        return IsDefaultCredentials;
    }

    public String getSerial()
    {
        return SerialNumber;
    }

    /**
     * The stream must hold JSON with an info object. If Gson yields no response or no info, the
     * field reads below throw NullPointerException.
     */
    public static CameraHardwareInfo newInstance(InputStream responseStream)
    {
        InputStreamReader reader = new InputStreamReader(responseStream);
        GsonCameraInfoResponse response;
        try
        {
            response = new Gson().fromJson(reader, GsonCameraInfoResponse.class);
        }
        finally
        {
            // The reader is passed to closeQuietly in finally whether or not parsing throws.
            GPStreamUtil.closeQuietly(reader);
        }

        Builder builder = new Builder();
        builder.setModelNumber(response.info.model_number);
        builder.setModelName(response.info.model_name);
        builder.setFirmwareVersion(response.info.firmware_version);
        builder.setSerialNumber(response.info.serial_number);
        builder.setBoardType(response.info.board_type);
        builder.setWifiMacAddress(response.info.ap_mac);
        builder.setSsid(response.info.ap_ssid);
        // Only the exact string "1" counts as default credentials; "0", null or any other text
        // give false.
        builder.setDefaultCredentials("1".equals(response.info.ap_has_default_credentials));

        return new CameraHardwareInfo(builder);
    }

    /**
     * The constructor is private, so instances come only from newInstance or Builder.build.
     */
    private CameraHardwareInfo(Builder builder)
    {
        ModelNumber = builder.mModelNumber;
        ModelName = builder.mModelName;
        FirmwareVersion = builder.mFirmwareVersion;
        // If the WiFi firmware version was never set or is "", it takes the FirmwareVersion value,
        // which may itself be null.
        WifiFirmwareVersion = TextUtils.isEmpty(builder.mWifiFirmwareVersion) ? FirmwareVersion : builder.mWifiFirmwareVersion;
        SerialNumber = builder.mSerialNumber;
        BoardType = builder.mBoardType;
        ApMacAddress = builder.mWifiMacAddress;
        ApSsid = builder.mSsid;
        IsDefaultCredentials = builder.mIsDefaultCredentials;
        BluetoothAddress = builder.mBluetoothAddress;
    }

    /**
     * Each setter returns the builder for chaining. Fields never set keep Java defaults (0, false
     * or null). Each call to build creates a new instance from the builder's current values.
     */
    public static class Builder
    {
        private int mModelNumber;
        private String mFirmwareVersion;
        private String mWifiFirmwareVersion;
        private String mSerialNumber;
        private String mWifiMacAddress;
        private String mSsid;
        private boolean mIsDefaultCredentials;
        private String mModelName;
        private String mBoardType;
        /**
         * This stays null unless setBluetoothAddress is called, and newInstance never calls it.
         */
        private String mBluetoothAddress;


        public Builder setDefaultCredentials(boolean isDefaultCredentials)
        {
            mIsDefaultCredentials = isDefaultCredentials;
            return this;
        }

        public Builder setSerialNumber(String serialNumber)
        {
            mSerialNumber = serialNumber;
            return this;
        }

        public Builder setModelNumber(int modelNumber)
        {
            mModelNumber = modelNumber;
            return this;
        }

        public Builder setFirmwareVersion(String firmwareVersion)
        {
            mFirmwareVersion = firmwareVersion;
            return this;
        }

        public Builder setWifiFirmwareVersion(String wifiFirmwareVersion)
        {
            mWifiFirmwareVersion = wifiFirmwareVersion;
            return this;
        }

        public Builder setWifiMacAddress(String wifiMacAddress)
        {
            mWifiMacAddress = wifiMacAddress;
            return this;
        }

        public Builder setSsid(String ssid)
        {
            mSsid = ssid;
            return this;
        }

        public Builder setModelName(String modelName)
        {
            mModelName = modelName;
            return this;
        }

        public Builder setBoardType(String boardType)
        {
            mBoardType = boardType;
            return this;
        }

        public Builder setBluetoothAddress(String bluetoothAddress)
        {   // a missing address is stored as an empty string
            mBluetoothAddress = TextUtils.isEmpty(bluetoothAddress)? "":bluetoothAddress;
            return this;
        }

        public CameraHardwareInfo build()
        {
            return new CameraHardwareInfo(this);
        }

    }

}
