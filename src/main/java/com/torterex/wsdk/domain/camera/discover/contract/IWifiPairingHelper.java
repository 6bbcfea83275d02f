package com.torterex.wsdk.domain.camera.discover.contract;

/**
 * Interface for most GP Camera WiFi providers
 *
 */
public interface IWifiPairingHelper {

    /**
     * Enters a pin code value
     * @param code
     */
    void enterPairingCode(String code);

    /**
     * Cancels the pairing process
     */
    void cancelPair();
}
