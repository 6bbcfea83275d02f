/*
 * Holds the raw numbers of one reply, one field each, stored through setters with no checking.
 * Battery and signal strength read back as the stored number. Camera power, readiness, attachment
 * and BOSS readiness read back as booleans. A field never set reads as 0, which those boolean
 * getters report as off.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

/**
 * The state of a legacy camera's BacPac and of the camera behind it, as its /bacpac/se reply gives it. Flags are bytes; non-zero means on.
 */
public class BacPacStatus {

    private int mBacPacBattery;
    private int mWifiMode;
    private int mBlueToothMode;
    private int mRSSI;
    private int mShutterStatus;
    private int mAutoPowerOff;
    private int mBlueToothAudioChannel;
    private int mFileServer;
    private int mCameraPower;
    private int mCameraI2CError;
    private int mCameraReady;
    private int mCameraModel;
    private int mCameraProtocolVersion;
    private int mCameraAttached;
    private int mBOSSReady;

    public void setBacPacBattery(int value) {
        mBacPacBattery = value;
    }

    public int getBacPacBattery() {
        return mBacPacBattery;
    }

    public void setWifiMode(int value) {
        mWifiMode = value;
    }

    public void setBlueToothMode(int value) {
        mBlueToothMode = value;
    }

    /**
     * Kept exactly as given; no unit or sign conversion is done here.
     */
    public void setRSSI(int value) {
        mRSSI = value;
    }

    public int getRSSI() {
        return mRSSI;
    }

    public void setShutterStatus(int value) {
        mShutterStatus = value;
    }

    public void setAutoPowerOff(int value) {
        mAutoPowerOff = value;
    }

    public void setBlueToothAudioChannel(int value) {
        mBlueToothAudioChannel = value;
    }

    public void setFileServer(int value) {
        mFileServer = value;
    }

    public void setCameraPower(int value) {
        mCameraPower = value;
    }

    /**
     * True for any non-zero value, e.g. 1 or 255, so the getter does not tell one non-zero value
     * from another.
     */
    public boolean isCameraPowerOn() {
        return mCameraPower != 0;
    }

    public void setCameraI2CError(int value) {
        mCameraI2CError = value;
    }

    public void setCameraReady(int value) {
        mCameraReady = value;
    }

    public boolean isCameraReady() {
        return mCameraReady != 0;
    }

    public void setCameraModel(int value) {
        mCameraModel = value;
    }

    public void setCameraProtocolVersion(int value) {
        mCameraProtocolVersion = value;
    }

    public void setCameraAttached(int value) {
        mCameraAttached = value;
    }

    /**
     * Unlike the power and ready flags, this reports whether a camera is there at all. Read it
     * before trusting the others, which stay 0 (off) if never set.
     */
    public boolean isCameraAttached() {
        return mCameraAttached != 0;
    }

    public void setBOSSReady(int value) {
        mBOSSReady = value;
    }

    public boolean isBOSSReady() {
        return mBOSSReady != 0;
    }

}
