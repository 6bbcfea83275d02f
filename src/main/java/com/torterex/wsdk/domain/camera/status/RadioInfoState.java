/*
 * Keeps one GpRadioInfo per network type given at construction, and that set of types does not
 * change later; requests for any other type get fixed defaults.
 */
package com.torterex.wsdk.domain.camera.status;

import androidx.collection.ArrayMap;

import com.torterex.wsdk.domain.camera.GpNetworkType;

import java.util.EnumSet;
import java.util.Map;

/**
 * An implementation of {@link IRadioInfoState} that stores state using an internal map
 */
public class RadioInfoState implements IRadioInfoState {

    private final Map<GpNetworkType, GpRadioInfo> mRadioInfo = new ArrayMap<>();

    public RadioInfoState(EnumSet<GpNetworkType> supportedNetworkTypes) {
        for (GpNetworkType type : supportedNetworkTypes) {
            mRadioInfo.put(type, new GpRadioInfo(type));
        }
    }

    @Override
    public EnumSet<GpNetworkType> getSupportedRadios() {
        // Builds a new set on each call, so a caller can change it without touching the map.
        EnumSet<GpNetworkType> radios = EnumSet.noneOf(GpNetworkType.class);
        radios.addAll(mRadioInfo.keySet());
        return radios;
    }

    @Override
    public GpRadioInfo getRadioInfo(GpNetworkType networkType) {
        // An unsupported type gets the shared GpRadioInfo.UNKNOWN instance rather than a new
        // object.
        return !mRadioInfo.containsKey(networkType) ? GpRadioInfo.UNKNOWN : mRadioInfo.get(networkType);
    }

    @Override
    public boolean setRadioEnabled(GpNetworkType networkType, boolean on) {
        if (mRadioInfo.containsKey(networkType)) {
            // Returns false for an unsupported type and also when the flag already had the
            // requested value.
            return mRadioInfo.get(networkType).setIsEnabled(on);
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (GpNetworkType type : mRadioInfo.keySet()) {
            builder.append(type);
            builder.append(" - ");
            builder.append(mRadioInfo.get(type).isEnabled());
            builder.append("\n");
        }
        return builder.toString();
    }
}
