package com.torterex.wsdk.domain.camera.status;

/**
 * Updates status from the GoPro device, and supplies broadcasts related to its network connection.
 * <p/>
 * assertions - You should assert connectivity has been established to a GoPro before calling connect(). Similarly assert
 * that connectivity has been lost to the GoPro before calling disconnect().
 */
public interface IStatusUpdater {

    /**
     * Represents a construct with no status
     * supported
     */
    IStatusUpdater EMPTY = new IStatusUpdater() {
        // No-op updater. It supports no status, ignores every call, and returns a null network id.
        @Override
        public void registerStatus(ICameraStatusCommand statusCommand) {

        }

        @Override
        public void unregisterStatus(ICameraStatusCommand statusCommand, boolean skipGovernorCleanup) {

        }

        @Override
        public boolean supportsStatus(int statusId) {
            return false;
        }

        @Override
        public void finish() {

        }

        @Override
        public void connect() {

        }

        @Override
        public void disconnect() {

        }

        @Override
        public String getNetworkId() {
            // Callers must handle null here, because this updater has no network.
            return null;
        }
    };

    /**
     * Registers the supplied status command
     *
     * @param statusCommand  the status command to register
     */
    void registerStatus(ICameraStatusCommand statusCommand);

    /**
     * Unregisters the supplied status command.
     *
     * @param statusCommand the status command to unregister
     * @param isShutdown if the connection monitoring should also be stopped once no status is registered
     */
    void unregisterStatus(ICameraStatusCommand statusCommand, boolean isShutdown);

    /**
     * Returns true if the status is supported by this updater.
     *
     * @param statusId int id of status
     * @return true if the status is supported
     */

    boolean supportsStatus(int statusId);

    /**
     * shuts down this status updater. Should imply you won't reuse state.
     */
    void finish();

    /**
     * Associates the resources with the physical gopro camera.
     * After this method is called the IStatusUpdater will listen for network connection events.
     */
    void connect();

    /**
     * Disassociates the resources with the physical gopro camera.
     */
    void disconnect();

    /**
     * @return the network identifier associated to this updater
     */
    String getNetworkId();
}
