package com.torterex.wsdk.domain.camera.discover.contract;

/**
 * Implementation-specific discovery of devices without an active connection.
 */
public interface IDeviceDiscoverer<T> {

    /** Empty singleton used as a default */
    IDeviceDiscoverer EMPTY = new IDeviceDiscoverer() {
        // EMPTY never calls the listener, so no records are ever published, and stopDiscovery does
        // nothing, so it may be called without a prior start.
        @Override
        public void startDiscovery(IDiscoveryListener listener) {}

        @Override
        public void stopDiscovery() {}
    };

    /**
     * Starts a discovery session. Discovery results are published to the listener.
     *
     * @param listener for async subscribe used for streaming results.
     */
    void startDiscovery(IDiscoveryListener<T> listener);

    /**
     * Ends a discovery session started with {@link #startDiscovery(IDiscoveryListener)}
     */
    void stopDiscovery();

}
