package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.util.Log;

import com.torterex.wsdk.domain.camera.NetworkConstants;
import com.torterex.wsdk.domain.camera.SingleConnectionHttpClient;

import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Default implementation of {@link IWifiConnectionCheck} which tries to contact the camera (if connected to WiFi)
 */

public class DefaultWifiConnectionCheck implements IWifiConnectionCheck {

    private static final String TAG = DefaultWifiConnectionCheck.class.getSimpleName();
    /**
     * Pause in milliseconds, taken only after a null answer; timeouts retry at once without it.
     */
    private static final int BACPAC_CV_RETRY_BACKOFF = 1000;
    /**
     * At most 8 attempts, so null answers alone add up to about 8 seconds of sleeping.
     */
    private static final int BACPAC_CV_MAX_RETRY = 8;

    private final Context mContext;
    private final String mIpAddress;

    public DefaultWifiConnectionCheck(Context context, String ipAddress) {
        mContext = context;
        mIpAddress = ipAddress;
    }

    /**
     * asynchronously check if we can still talk to the camera
     *
     * @param callback the {@link IWifiConnectionCheckCallback} to run when the check is finished
     */
    @Override
    public void checkWifiConnection(final IWifiConnectionCheckCallback callback) {
        final FutureTask<Void> checkWifiConnectionTask = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() {
                // check if we can still connect to the camera
                boolean goproWifiConnectionIsValid = checkWifiConnection();

                callback.onConnectionCheckResult(goproWifiConnectionIsValid);
                return null;
            }
        });
        // A fresh single-thread executor per check; shutdown still lets the queued task run, then
        // the thread ends. The callback therefore runs on that background thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(checkWifiConnectionTask);
        executorService.shutdown();
    }

    /**
     * Check if we can still communicate with the camera on the network by polling the
     * backpack/cv command.
     *
     * @return true if the camera answered the backpack/cv command, false otherwise.
     */
    private boolean checkWifiConnection() {
        BackPack backPack = null;
        Log.d(TAG, "checkWifiConnection: " + mIpAddress + ", 80");
        // The camera is always asked on port 80, whatever port the caller might use elsewhere.
        LegacyCameraCommandSender cameraCommandSender = new LegacyCameraCommandSender(mContext,
                mIpAddress, NetworkConstants.CAMERA_CMD_PORT, SingleConnectionHttpClient.Instance);
        for (int i = 0; i < BACPAC_CV_MAX_RETRY; i++) {
            try {
                backPack = cameraCommandSender.getBackPackInfo();
                if (backPack != null) {
                    Log.d(TAG, "model number bacpac/cv: " + backPack.getModel());
                    // The first non-null answer ends the retries early.
                    break;
                } else {
                    Log.d(TAG, "bacpac/cv null");
                    Thread.sleep(BACPAC_CV_RETRY_BACKOFF);
                }
            } catch (SocketTimeoutException|ConnectTimeoutException e) {
                // a timeout is not treated as a lost connection; retry
                Log.d(TAG, "bacpac/cv timeout, retry", e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        // Because the loop breaks on the first answer, this is true only if some attempt returned
        // a BackPack.
        if(backPack == null) {
            Log.d(TAG, "connected to Unknown: bacpac cv was null");
            //bacpac/cv was null
            return false;
        } else {
            return true;
        }
    }

}
