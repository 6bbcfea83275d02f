/*
 * Contract for a component that sends a camera command and returns its result synchronously. It
 * also provides a do-nothing EMPTY sender whose checks are always false and whose process returns
 * the shared FAIL result.
 */
package com.torterex.wsdk.domain.camera.sender;

import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;

/**
 * Send {@link ICameraCommand} to camera server.
 */
public interface ICameraCommandSender {

    /**
     * Empty implementation.
     * It does nothing when calling.
     * The command always fails.
     */
    ICameraCommandSender EMPTY = new ICameraCommandSender() {

        @Override
        public boolean isCommandSupported(String atomicCommand) {
            return false;
        }

        @Override
        public boolean isCommandAvailable(String atomicCommand) {
            return false;
        }

        @Override
        public void restartCommandSender() {
        }

        @Override
        public void finish() {
        }

        @Override
        public <T> CameraCommandResult<T> process(ICameraCommand<T> atomicCommand) {
            return CameraCommandResult.FAIL;
        }

    };

    /**
     * In the manager, this answers from the camera's reported lists alone. isCommandAvailable also
     * requires a connected radio.
     */
    boolean isCommandSupported(String atomicCommand);

    boolean isCommandAvailable(String atomicCommand);

    /**
     * The manager calls this when a network connects, and calls finish when it disconnects. An
     * implementation must therefore allow a restart after finish.
     */
    void restartCommandSender();

    void finish();

    /**
     * Process the atomic command synchronously.
     */
    <T> CameraCommandResult<T> process(ICameraCommand<T> atomicCommand);

}
