package com.torterex.wsdk.domain.camera.status;

import com.torterex.wsdk.domain.camera.GpNetworkType;

import java.util.EnumSet;

/**
 * Represents the stateful information available about a gopro device's radios and how they can be
 * managed abstracted by the idea of network type
 */
public interface IRadioInfoState {
    /**
     * Represents a construct with no network types supported
     */
    IRadioInfoState EMPTY = new IRadioInfoState() {
        // Supports no radios, so setRadioEnabled always reports no change.
        @Override
        public EnumSet<GpNetworkType> getSupportedRadios() {
            return EnumSet.noneOf(GpNetworkType.class);
        }

        @Override
        public GpRadioInfo getRadioInfo(GpNetworkType networkType) {
            // A new instance on every call, so any state set on it is not kept between calls.
            return new GpRadioInfo(networkType);
        }

        @Override
        public boolean setRadioEnabled(GpNetworkType networkType, boolean enabled) {
            return false;
        }
    };

    /**
     * @return what radios are supported by the current state
     */
    EnumSet<GpNetworkType> getSupportedRadios();

    /**
     * @param networkType the radio type to retrieve stateful info for
     * @return the radio information for the supplied radio type
     */
    GpRadioInfo getRadioInfo(GpNetworkType networkType);

    /**
     * Sets the state of the radio corresponding to the supplied network type
     * @param networkType the radio type to update
     * @param on if the radio related to the supplied type should be enabled or disabled
     * @return if the state was changed to a different enabled state
     */
    boolean setRadioEnabled(GpNetworkType networkType, boolean on);
}
