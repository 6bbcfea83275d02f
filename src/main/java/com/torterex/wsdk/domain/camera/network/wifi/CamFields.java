/*
 * Holds what the camera reported in plain fields set one at a time; nothing is checked or
 * computed. The photo and video counts keep what is available apart from what is already on the
 * card. The busy, locate, shutter and Protune-default flags are booleans. The playback position is
 * a Long, so it is null until set, while the int fields start at 0. The settings bag is kept by
 * reference, not copied, so a change to the map given to setSettingsBag or taken from
 * getSettingsBag shows here too.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import java.util.Map;

/**
 * What a legacy camera reports of itself (/camera/cv) and of its settings (/camera/se, /camera/sx). Settings without a field of their own are in the settings bag, keyed as the camera names them (e.g. "camera/MM").
 */
public class CamFields {

    private int mProtocol;
    private int mModel;
    private String mVersion;
    private String mCamname;
    private int mMode;
    private int mPhotosAvailable;
    private int mPhotosOncard;
    private int mVideoAvailable;
    private int mVideoOncard;
    private boolean mCameraBusy;
    private boolean mLocateOn;
    private boolean mShutterOn;
    private boolean mProtuneDefault;
    private Long mPlaybackPos;
    private Map<String, Number> mSettingsBag;

    public void setProtocol(int value) {
        mProtocol = value;
    }

    public int getProtocol() {
        return mProtocol;
    }

    public void setModel(int value) {
        mModel = value;
    }

    public int getModel() {
        return mModel;
    }

    public void setVersion(String value) {
        mVersion = value;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setCamname(String value) {
        mCamname = value;
    }

    public void setMode(int value) {
        mMode = value;
    }

    public int getMode() {
        return mMode;
    }

    public void setPhotosAvailable(int value) {
        mPhotosAvailable = value;
    }

    public int getPhotosAvailable() {
        return mPhotosAvailable;
    }

    public void setPhotosOncard(int value) {
        mPhotosOncard = value;
    }

    public int getPhotosOncard() {
        return mPhotosOncard;
    }

    public void setVideoAvailable(int value) {
        mVideoAvailable = value;
    }

    public int getVideoAvailable() {
        return mVideoAvailable;
    }

    public void setVideoOncard(int value) {
        mVideoOncard = value;
    }

    public int getVideoOncard() {
        return mVideoOncard;
    }

    public void setCameraBusy(boolean value) {
        mCameraBusy = value;
    }

    public void setLocateOn(boolean value) {
        mLocateOn = value;
    }

    public boolean isLocateOn() {
        return mLocateOn;
    }

    public void setShutterOn(boolean value) {
        mShutterOn = value;
    }

    public boolean isShutterOn() {
        return mShutterOn;
    }

    public void setProtuneDefault(boolean value) {
        mProtuneDefault = value;
    }

    public boolean isProtuneDefault() {
        return mProtuneDefault;
    }

    /**
     * Null means no position was set. Unboxing a null result of getPlaybackPos into a long throws.
     */
    public void setPlaybackPos(Long value) {
        mPlaybackPos = value;
    }

    public Long getPlaybackPos() {
        return mPlaybackPos;
    }

    /**
     * The values are Numbers, so entries of different numeric types can share the one map. Read
     * them with intValue or longValue as needed.
     */
    public void setSettingsBag(Map<String, Number> value) {
        mSettingsBag = value;
    }

    /**
     * Null until setSettingsBag is called, so check it before looking up a key.
     */
    public Map<String, Number> getSettingsBag() {
        return mSettingsBag;
    }

}
