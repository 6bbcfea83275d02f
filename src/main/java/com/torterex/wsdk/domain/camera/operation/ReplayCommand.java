/*
 * Retries a wrapped command through the same sender until it succeeds or the attempt limit is
 * reached, pausing with a doubling delay after each failure. All three transports share one loop,
 * which passes the wrapped command to the sender's process method. The command key is the wrapped
 * command's own.
 */
package com.torterex.wsdk.domain.camera.operation;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Decorator that retries an ICameraCommand up to a maximum number of attempts
 *
 */
public class ReplayCommand<T> extends CameraCommandDecorator<T>
{
    private final AtomicInteger mAttempts = new AtomicInteger(0);
    private final int mMaxAttempts;

    public ReplayCommand(ICameraCommand<T> command, int maxAttempts)
    {
        super(command);
        mMaxAttempts = maxAttempts;
    }

    @Override
    public String getCommandKey()
    {
        return mCommand.getCommandKey();
    }

    @Override
    public CameraCommandResult<T> execute(GpControlHttpCommandSender cameraCommandSender)
    {
        return retryHelper(cameraCommandSender);
    }

    @Override
    public CameraCommandResult<T> execute(LegacyCameraCommandSender cameraCommandSender)
    {
        return retryHelper(cameraCommandSender);
    }

    @Override
    public CameraCommandResult execute(BleCommandSender cameraBleCommandSender)
    {
        return retryHelper(cameraBleCommandSender);
    }

    /**
     * If mMaxAttempts is zero or less, the loop never runs and the shared FAIL result is returned.
     * The delay is (1 << attempt) * 100 ms, giving 200, 400 and 800 for attempts 1 to 3. It also
     * follows the final failed attempt, so three failures wait 1400 ms in total.
     */
    private <U extends ICameraCommandSender> CameraCommandResult<T> retryHelper(U commandSender)
    {
        CameraCommandResult result = CameraCommandResult.FAIL;

        for (int currentAttempts = 1; currentAttempts <= mMaxAttempts; currentAttempts++)
        {
            result = commandSender.process(mCommand);

            if (result.isSuccess())
            {
                return result;
            }

            // exponential backoff between attempts
            try
            {
                Thread.sleep((1 << currentAttempts) * 100);
            }
            catch (InterruptedException e)
            {
                // Restoring the interrupt flag lets the caller see the interruption; retrying
                // stops and the last failed result is returned.
                Thread.currentThread().interrupt();
                break;
            }
        }

        return result;
    }
}
