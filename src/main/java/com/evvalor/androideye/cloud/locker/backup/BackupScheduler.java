package com.evvalor.androideye.cloud.locker.backup;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.locker.sync.SyncState;
import com.evvalor.androideye.cloud.locker.sync.SyncStep;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.LockerRecording;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.utilities.DebugLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Plans the work of a backup run and tells whether there is any. The work is in the locker rows of
 * the recordings: backupStatus 2 (a backup was asked for) and 4 (uploaded, to be added to the
 * locker) are uploaded and added, 5 (to be removed from the locker) is removed. As a content
 * observer of the recordings and the lockers it asks for a backup-only sync when such rows appear.
 */
public class BackupScheduler extends ContentObserver {

    /**
     * The backup states that are work for a run.
     */
    static final String PENDING_SELECTION = "backupStatus IN (2, 4, 5)";

    private static BackupScheduler instance;

    private Executor executor;

    /**
     * The newest scheduler is the one getInstance gives, so the adapter's own scheduler answers
     * isIdle for everyone once the adapter is built.
     */
    public BackupScheduler(Handler handler) {
        super(handler);
        synchronized (BackupScheduler.class) {
            instance = this;
        }
    }

    public static synchronized BackupScheduler getInstance() {
        if (instance == null) {
            new BackupScheduler(new Handler(Looper.getMainLooper()));
        }
        return instance;
    }

    /**
     * True when no locker recording waits to be uploaded, added or removed.
     */
    public boolean isIdle() {
        return countPending() == 0;
    }

    private int countPending() {
        ContentResolver resolver = AndroidEyeApplication.getInstance().getContentResolver();
        Cursor c = resolver.query(LocalVideosProvider.LockerUris.allRecordingsUri(), new String[]{"recordingId"},
              PENDING_SELECTION, null, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * The recordings that wait for work, each in the locker it is in.
     */
    private static List<LockerRecording> pendingRecordings() {
        List<LockerRecording> recordings = new ArrayList<>();
        Cursor c = RecordingStore.getResolver().query(LocalVideosProvider.LockerUris.allRecordingsUri(), null,
              PENDING_SELECTION, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    recordings.add(new LockerRecording(c));
                }
            } finally {
                c.close();
            }
        }
        return recordings;
    }

    /**
     * The steps of one run: a removal for each recording marked for removal, an upload (or only an
     * add to the locker, for one already uploaded) for each recording waiting for a backup, and the
     * sync of each locker in the factory. A recording in several lockers is uploaded once; its add
     * step puts it in every locker that waits for it. The cloud ids of the recordings this run
     * uploads are left to their add steps, so the locker syncs do not insert them a second time.
     * The steps run on the given executor through runStep.
     */
    public List<SyncStep> scheduleTasks(Executor executor, BackupWorkerFactory factory, SyncStatsRecorder stats) {
        this.executor = executor;
        List<SyncStep> steps = new ArrayList<>();
        List<Long> uploading = new ArrayList<>();
        List<String> knownIds = new ArrayList<>();
        for (LockerRecording recording : pendingRecordings()) {
            if (recording.getStatus() == 5) {
                steps.add(factory.createTask(recording, stats));
            } else if (!uploading.contains(recording.getRecordingId())) {
                uploading.add(recording.getRecordingId());
                if (recording.getRemoteRecording() != null && recording.getRemoteRecording().getCloudId() != null) {
                    knownIds.add(recording.getRemoteRecording().getCloudId());
                }
                for (SyncStep step : factory.createTasks(recording, stats)) {
                    steps.add(step);
                }
            }
        }
        for (SyncState state : factory.values()) {
            for (SyncStep step : state.planTasks(knownIds)) {
                steps.add(step);
            }
        }
        DebugLogger.logDebugIfEnabled(this, "Scheduled %d steps, %d recordings to back up", steps.size(),
              uploading.size());
        return steps;
    }

    /**
     * Hands a planned step to the executor of the last scheduleTasks; with none, runs it here.
     */
    public void runStep(SyncStep step) {
        if (executor != null) {
            executor.execute(step);
        } else {
            step.run();
        }
    }

    /**
     * A change to the recordings or the lockers that leaves work behind asks for a backup-only
     * sync.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (!isIdle()) {
            BackupAdapter.requestSync(AndroidEyeApplication.getInstance(), SyncType.BACKUP_ONLY);
        }
    }
}
