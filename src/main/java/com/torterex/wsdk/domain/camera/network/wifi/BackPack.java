/*
 * Holds the BacPac's identity and firmware details in plain fields set one by one; nothing is
 * validated or derived. The firmware version is kept as separate major, minor and build integers,
 * and the bootloader's version has its own three fields. The Wi-Fi MAC and SSID are strings. Unset
 * ints read as 0 and unset strings as null.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

/**
 * The Wi-Fi BacPac of a legacy camera, as its /bacpac/cv reply describes it.
 */
public class BackPack {

    private int mVersion;
    private int mModel;
    private String mId;
    private int mBootLoaderMajor;
    private int mBootLoaderMinor;
    private int mBootLoaderBuild;
    private int mRevision;
    private int mMajorversion;
    private int mMinorversion;
    private int mBuildversion;
    private String mWifimac;
    private String mSSID;

    public void setVersion(int value) {
        mVersion = value;
    }

    public void setModel(int value) {
        mModel = value;
    }

    public int getModel() {
        return mModel;
    }

    public void setId(String value) {
        mId = value;
    }

    public void setBootLoaderMajor(int value) {
        mBootLoaderMajor = value;
    }

    public void setBootLoaderMinor(int value) {
        mBootLoaderMinor = value;
    }

    public void setBootLoaderBuild(int value) {
        mBootLoaderBuild = value;
    }

    public void setRevision(int value) {
        mRevision = value;
    }

    public int getRevision() {
        return mRevision;
    }

    public void setMajorversion(int value) {
        mMajorversion = value;
    }

    /**
     * Major, minor and build are never combined into one number here. To compare versions, compare
     * major first, then minor, then build.
     */
    public int getMajorversion() {
        return mMajorversion;
    }

    public void setMinorversion(int value) {
        mMinorversion = value;
    }

    public int getMinorversion() {
        return mMinorversion;
    }

    public void setBuildversion(int value) {
        mBuildversion = value;
    }

    public int getBuildversion() {
        return mBuildversion;
    }

    /**
     * Stored as given, with no change to separators or letter case.
     */
    public void setWifimac(String value) {
        mWifimac = value;
    }

    public String getWifimac() {
        return mWifimac;
    }

    public void setSSID(String value) {
        mSSID = value;
    }

    public String getSSID() {
        return mSSID;
    }

}
