/*
 * Describes one camera command by key, with a minimum length, maximum length and validation regex
 * stored for callers, and the network types it can be sent over. isNetworkTypeSupported treats a
 * null or empty type array as Wi-Fi only and otherwise looks for an exact match in the array.
 */
package com.torterex.wsdk.domain.camera.setting.model;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.setting.ISettingObserver;

/**
 * Class to represent/manage a GoPro command
 *
 */
public class GpCommand extends GpCommandBase {

    private final String mKey;

    private int mMinLength;
    private int mMaxLength;
    private String mValidationRegex;
    private GpNetworkType[] mNetworkTypes = new GpNetworkType[0];    // when empty, considered as only supporting Wi-Fi

    public GpCommand(String key, String name) {

        super(name);

        mKey = key;
    }

    public String toString() {
        return getDisplayName();
    }

    @Override
    public void notifyVisibilityChanged() {

        for (ISettingObserver observer : mObservers) {
        }
    }

    public String getKey() {
        return mKey;
    }

    public int getMinLength() {
        return mMinLength;
    }

    public void setMinLength(int mMinLength) {
        this.mMinLength = mMinLength;
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    public void setMaxLength(int mMaxLength) {
        this.mMaxLength = mMaxLength;
    }

    public String getValidationRegex() {
        return mValidationRegex;
    }

    public void setValidationRegex(String validationRegex) {
        mValidationRegex = validationRegex;
    }

    public GpNetworkType[] getNetworkTypes() {
        return mNetworkTypes;
    }

    /**
     * Example: an empty array gives true for WIFI and false for any other type; a non-empty array
     * gives true only for the types it lists, so WIFI must be listed explicitly to stay supported.
     */
    public boolean isNetworkTypeSupported(GpNetworkType networkType) {

        boolean isSupported;

        if (mNetworkTypes == null || mNetworkTypes.length == 0) {

            // considered as only supporting Wi-Fi
            isSupported = (networkType == GpNetworkType.WIFI);

        } else {

            isSupported = false;

            for (GpNetworkType supportedType : mNetworkTypes) {

                if (supportedType == networkType) {

                    isSupported = true;
                    break;
                }
            }
        }

        return isSupported;
    }

    /**
     * Null is accepted and falls back to the Wi-Fi-only rule in isNetworkTypeSupported, though
     * getNetworkTypes then returns null.
     */
    public void setNetworkTypes(GpNetworkType[] networkTypes) {
        mNetworkTypes = networkTypes;
    }
}
