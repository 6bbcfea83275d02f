package com.evvalor.androideye.encoder.service.local;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.evvalor.android.rx.ProgressCache;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.composite.CompositeService;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper.ConvertStatus;
import com.evvalor.androideye.data.Critique;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.encoder.EncoderManager;
import com.evvalor.androideye.notifications.ExportNotifications;
import com.evvalor.utilities.DebugLogger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;

/**
 * Makes recordings' exports in the background, one at a time in the order asked for. While one
 * runs, its progress is shown in a notification and published in {@link #progressCache}; when it
 * ends, ExportNotifications reports success or failure and the pending exports for it are
 * forgotten. A queued or running export can be canceled.
 */
public class EncoderService extends Service
{
    public static final String ACTION_EXPORT = "com.evvalor.androideye.actions.ACTION_EXPORT";
    public static final String ACTION_CANCEL_EXPORT = "com.evvalor.androideye.actions.ACTION_CANCEL_EXPORT";
    public static final String EXTRA_RECORDING_ID = "com.evvalor.androideye.extra.RECORDING_ID";

    /**
     * The one progress notification; only one export runs at a time.
     */
    static final int PROGRESS_NOTIFICATION_ID = 0x0e5c0de;

    /**
     * Export progress from 0 to 1 by recording id, from the time an export is queued until it ends.
     * It completes on success and fails on an error or a cancel.
     */
    public static final ExportProgressCache progressCache = new ExportProgressCache();

    public static class ExportProgressCache extends ProgressCache<Long, Float>
    {
        public boolean contains(long recordingId)
        {
            return getSubject(recordingId) != null;
        }
    }

    private final ArrayDeque<Long> queue = new ArrayDeque<>();
    private Long current;
    private Subscriber<Float> running;
    private int lastStartId;
    private ExecutorService worker;

    /**
     * Queues the export of the container's recording; a recording already queued or running is
     * not queued twice.
     */
    public static void startExport(Context context, RecordingContainer container)
    {
        context.startService(createIntent(context, ACTION_EXPORT, container.getRecordingId()));
    }

    /**
     * Cancels the export of the container's recording, queued or running.
     */
    public static void stopExport(Context context, RecordingContainer container)
    {
        context.startService(createIntent(context, ACTION_CANCEL_EXPORT, container.getRecordingId()));
    }

    /**
     * A broadcast, for a notification's cancel button, that cancels the export of r.
     */
    public static Intent createCancelIntent(RecordingContainer r)
    {
        Context context = AndroidEyeApplication.getInstance();
        return new Intent(ACTION_CANCEL_EXPORT)
            .setComponent(new ComponentName(context, CancelReceiver.class))
            .putExtra(EXTRA_RECORDING_ID, r.getRecordingId());
    }

    /**
     * True from the time the recording's export is asked for until it ends.
     */
    public static boolean isExporting(long recordingId)
    {
        return progressCache.contains(recordingId);
    }

    private static Intent createIntent(Context context, String action, long recordingId)
    {
        return new Intent(context, EncoderService.class)
            .setAction(action)
            .putExtra(EXTRA_RECORDING_ID, recordingId);
    }

    /**
     * Passes a cancel broadcast on to the service.
     */
    public static class CancelReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            context.startService(new Intent(intent).setClass(context, EncoderService.class));
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        synchronized (this)
        {
            lastStartId = startId;
        }
        long recordingId = intent == null ? -1 : intent.getLongExtra(EXTRA_RECORDING_ID, -1);
        if (recordingId >= 0)
        {
            if (ACTION_EXPORT.equals(intent.getAction()))
            {
                enqueue(recordingId);
            }
            else if (ACTION_CANCEL_EXPORT.equals(intent.getAction()))
            {
                cancel(recordingId);
            }
        }
        stopWhenIdle();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        synchronized (this)
        {
            for (Long id : queue)
            {
                progressCache.fail(id, new CancellationException("Export service stopped"));
            }
            queue.clear();
            if (running != null)
            {
                running.unsubscribe();
            }
        }
        worker.shutdown();
        super.onDestroy();
    }

    /**
     * The recordings waiting, in order, after the running one.
     */
    synchronized List<Long> getQueue()
    {
        return new ArrayList<>(queue);
    }

    synchronized Long getCurrent()
    {
        return current;
    }

    /**
     * @return false when the recording is already queued or running.
     */
    synchronized boolean enqueue(long recordingId)
    {
        if (Long.valueOf(recordingId).equals(current) || queue.contains(recordingId))
        {
            return false;
        }
        queue.add(recordingId);
        progressCache.publish(recordingId, 0f);
        schedule(this::runNext);
        return true;
    }

    /**
     * Runs the task on the service's one worker thread, after the ones before it.
     */
    protected void schedule(Runnable task)
    {
        worker.execute(task);
    }

    /**
     * A queued export is dropped at once; a running one stops at its next frame.
     */
    synchronized void cancel(long recordingId)
    {
        if (queue.remove(recordingId))
        {
            RecordingStore.setExportStatus(recordingId, ConvertStatus.CANCELED);
            EncoderManager.getInstance().clearPendingExports(recordingId);
            progressCache.fail(recordingId, new CancellationException("Export canceled"));
        }
        else if (Long.valueOf(recordingId).equals(current) && running != null)
        {
            running.unsubscribe();
        }
    }

    void runNext()
    {
        long recordingId;
        synchronized (this)
        {
            Long next = queue.poll();
            if (next == null)
            {
                return;
            }
            current = next;
            recordingId = next;
        }
        try
        {
            RecordingContainer container = RecordingStore.getContainer(recordingId);
            if (container == null || container.getRecording() == null)
            {
                EncoderManager.getInstance().clearPendingExports(recordingId);
                progressCache.fail(recordingId, new IllegalArgumentException("No recording " + recordingId));
                return;
            }
            Recording recording = container.getRecording();
            RecordingExporter.Profile profile = recording instanceof Critique
                                                ? new CritiqueExportProfile()
                                                : new FootageExportProfile();
            Observable<Float> export = new RecordingExporter(this, recording).export(profile);
            if (recording instanceof Critique && !((Critique) recording).isComposited())
            {
                // A critique is exported from its composite, which is made first from its source.
                Critique critique = (Critique) recording;
                String compositePath = critique.createCompositePath();
                export = CompositeEncoder.composite(this, critique, compositePath, true)
                        .doOnCompleted(CompositeService.createCompositeAction(this, critique, compositePath))
                        .map(progress -> progress / 2)
                        .concatWith(export.map(progress -> .5f + progress / 2));
            }
            runExport(container, export);
        }
        finally
        {
            synchronized (this)
            {
                current = null;
                running = null;
            }
            stopWhenIdle();
        }
    }

    /**
     * Runs one export on this thread, showing and publishing its progress, and reports how it
     * ended.
     */
    void runExport(final RecordingContainer container, Observable<Float> export)
    {
        final long recordingId = container.getRecordingId();
        final ExportNotifications notifications = ExportNotifications.getInstance();
        final Context context = this;
        final boolean[] ended = new boolean[1];
        Subscriber<Float> subscriber = new Subscriber<Float>()
        {
            private int shownPercent = -1;

            @Override
            public void onNext(Float progress)
            {
                progressCache.publish(recordingId, progress);
                int percent = (int) (progress * 100);
                // The notification changes only with the whole percentage.
                if (percent != shownPercent)
                {
                    shownPercent = percent;
                    notifications.notifyProgress(context, container, percent, PROGRESS_NOTIFICATION_ID);
                }
            }

            @Override
            public void onCompleted()
            {
                ended[0] = true;
                stopForeground(true);
                notifications.notifySucceeded(context, container);
                EncoderManager.getInstance().clearPendingExports(recordingId);
                progressCache.complete(recordingId);
            }

            @Override
            public void onError(Throwable e)
            {
                ended[0] = true;
                DebugLogger.logErrorWithThrowable(EncoderService.this, e, "Export of %d failed", recordingId);
                stopForeground(true);
                notifications.notifyFailed(context, container);
                EncoderManager.getInstance().clearPendingExports(recordingId);
                progressCache.fail(recordingId, e);
            }
        };
        synchronized (this)
        {
            running = subscriber;
        }
        startForeground(container);
        export.subscribe(subscriber);

        if (!ended[0])
        {
            // Canceled while running: the export stopped without reporting.
            stopForeground(true);
            EncoderManager.getInstance().clearPendingExports(recordingId);
            progressCache.fail(recordingId, new CancellationException("Export canceled"));
        }
    }

    /**
     * Keeps the service running while the app is in the background, under the progress
     * notification.
     */
    private void startForeground(RecordingContainer container)
    {
        Notification notification = new ExportNotifications.ExportProgressNotification(this, container, 0).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            startForeground(PROGRESS_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        }
        else
        {
            startForeground(PROGRESS_NOTIFICATION_ID, notification);
        }
    }

    private synchronized void stopWhenIdle()
    {
        if (current == null && queue.isEmpty())
        {
            stopSelfResult(lastStartId);
        }
    }
}
