/*
 * Holds the enabled flag and radio state of one network type; the setters are package-private, so
 * only code in this package changes them.
 */
package com.torterex.wsdk.domain.camera.status;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.constants.RadioStateEnum;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The stateful information available about a particular gopro network type.
 */
public class GpRadioInfo {

    public static final GpRadioInfo UNKNOWN = new GpRadioInfo(GpNetworkType.UNKNOWN);

    private GpNetworkType mNetworkType;
    private final AtomicBoolean mIsEnabled = new AtomicBoolean();
    private int mRadioState;

    public GpRadioInfo(GpNetworkType type) {
        mNetworkType = type;
        mRadioState = RadioStateEnum.UNKNOWN;
        mIsEnabled.set(false);
    }

    public GpNetworkType getNetworkType() {
        return mNetworkType;
    }

    public synchronized int getRadioState()  {
        return mRadioState;
    }

    public boolean isEnabled()  {
        return mIsEnabled.get();
    }

    synchronized void setRadioState(int radioState) {
        mRadioState = radioState;
    }

    boolean setIsEnabled(boolean enabled) {
        // Returns true only when the flag changes: with the flag false, setIsEnabled(true) returns
        // true, and a second setIsEnabled(true) returns false.
        return mIsEnabled.getAndSet(enabled) != enabled;
    }
}
