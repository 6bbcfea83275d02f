/*
 * Polls a camera over Wi-Fi by running the registered poll tasks over and over on one background
 * thread. doStart creates the executor if there is none and schedules an UpdateCameraState pass at
 * once. Each pass calls every task in mPollTasks, then schedules itself again after mPollInterval
 * ms unless its thread is interrupted or its executor is shut down. doStop shuts the executor down
 * and clears the field, so the next start builds a new one. Status commands hook in through
 * registerStatus, which lets each command register with this updater before the base class records
 * it.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseIntArray;

import com.torterex.common.GPCommon;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.IHttpClient;
import com.torterex.wsdk.domain.camera.status.ICameraStatusCommand;
import com.torterex.wsdk.domain.camera.status.StatusUpdaterBase;
import com.torterex.wsdk.domain.camera.status.SupportedStatusProvider;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class GpControlHttpStatusUpdater extends StatusUpdaterBase
{
    public static final String TAG = GpControlHttpStatusUpdater.class.getSimpleName();

    /** HTTP client */
    private final IHttpClient mHttpClient;

    private final ICameraNetworkMonitor mCameraNetworkDetector;

    private ScheduledExecutorService mPollExecutor;

    /** Interval before next poll (in ms) */
    private volatile int mPollInterval;

    private final String mNetworkIdentifier;

    private final SparseIntArray mSupportedStatuses;

    /**
     * Copy-on-write lets tasks be added or removed while a pass iterates, because the loop walks a
     * snapshot; a change takes effect on the next pass.
     */
    private final List<Callable<Void>> mPollTasks = new CopyOnWriteArrayList<>();

    public GpControlHttpStatusUpdater(Context context, String networkId, IDisconnectionMonitor disconnectMonitor, ICameraNetworkMonitor cameraNetworkDetector, IHttpClient client, boolean allowEvents)
    {
        super(context, disconnectMonitor, GpNetworkType.WIFI, networkId, allowEvents);
        mNetworkIdentifier = networkId;
        mHttpClient = client;
        mCameraNetworkDetector = cameraNetworkDetector;
        mSupportedStatuses = SupportedStatusProvider.createGpControlHttpSupportedStatus();
    }

    @Override
    public boolean supportsStatus(int statusId)
    {
        // Ids missing from the sparse array come back as the -1 default, so they count as
        // unsupported.
        return mSupportedStatuses.get(statusId, -1) != -1;
    }

    @Override public String getNetworkId()
    {
        return mNetworkIdentifier;
    }

    @Override public void registerStatus(ICameraStatusCommand command)
    {
        // The command attaches to this updater before the base class records it; unregisterStatus
        // does the two steps in reverse order.
        command.register(this);
        super.registerStatus(command);
    }

    @Override public void unregisterStatus(ICameraStatusCommand command, boolean disconnect)
    {
        super.unregisterStatus(command, disconnect);
        command.unregister(this);
    }

    @Override
    protected void doStart()
    {
        checkForExecutorCreation();
        // The task is given this executor rather than reading the field, so each loop reschedules
        // only on the executor it started on, even after doStop nulls the field.
        mPollExecutor.schedule(new UpdateCameraState(mPollExecutor), 0, TimeUnit.MILLISECONDS);
    }

    @Override protected void doStop()
    {
        if (mPollExecutor != null)
        {
            Log.i(TAG, "shutdown polling");
            // shutdownNow interrupts a running pass and drops the pending reschedule; clearing the
            // field lets checkForExecutorCreation build a new executor on the next start.
            mPollExecutor.shutdownNow();
            mPollExecutor = null;
        }
    }

    public void setPollInterval(int interval)
    {
        mPollInterval = interval;
    }

    public IHttpClient getIHttpClient()
    {
        return mHttpClient;
    }

    public boolean isCurrentNetworkACamera()
    {
        return mCameraNetworkDetector.isCurrentNetworkACamera();
    }

    public boolean shouldMonitorWifiStrength()
    {
        return mCameraNetworkDetector.shouldMonitorWifiStrength();
    }

    public void addPollTask(Callable<Void> task)
    {
        mPollTasks.add(task);
    }

    public void removePollTask(Callable<Void> task)
    {
        mPollTasks.remove(task);
    }

    private void checkForExecutorCreation()
    {
        // A second doStart without a doStop in between reuses the existing executor.
        if (mPollExecutor == null)
        {
            mPollExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
            {
                @Override public Thread newThread(Runnable runnable)
                {
                    return new Thread(runnable, "gp_status_poll");
                }
            });
        }
    }

    public Intent registerSystemReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        // Returns what Context.registerReceiver returns, the current sticky intent matching the
        // filter or null.
        return getContext().registerReceiver(receiver, filter);
    }

    public void unregisterSystemReceiver(BroadcastReceiver receiver)
    {
        GPCommon.safeUnregisterReceiver(getContext(), receiver);
    }

    /**
     * Task for updating the state of the camera.
     */
    private class UpdateCameraState implements Runnable
    {
        private final ScheduledExecutorService mExecutor;

        UpdateCameraState(ScheduledExecutorService executor)
        {
            mExecutor = executor;
        }

        @Override public void run()
        {
            try
            {
                for (Callable<Void> task : mPollTasks)
                {
                    try
                    {
                        // A throw from one task is logged and the pass goes on with the next task.
                        task.call();
                    }
                    catch (Throwable e)
                    {
                        Log.e(TAG, "poll task fail", e);
                    }
                }

                // The executor of this pass is shut down by doStop, so a later start never gets a
                // second loop.
                if (!Thread.currentThread().isInterrupted() && !mExecutor.isShutdown())
                {
                    mExecutor.schedule(this, mPollInterval, TimeUnit.MILLISECONDS);
                }
            }
            catch (Throwable e)
            {
                // If rescheduling throws, no next pass is queued and polling stops until the
                // updater is started again.
                Log.e(TAG, "poll fail", e);
            }
        }
    }
}
