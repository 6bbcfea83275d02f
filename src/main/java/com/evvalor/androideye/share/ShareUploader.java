package com.evvalor.androideye.share;

import android.content.Context;

import com.evvalor.androideye.cloud.locker.backup.BackupAdapter;
import com.evvalor.androideye.cloud.locker.backup.SyncType;

/**
 * Uploads a shared recording again, after its upload failed, by asking the locker sync to run.
 */
public class ShareUploader
{
    /**
     * @param recordingId The shared recording; the sync picks up every recording that waits.
     */
    public static void upload(Context context, Long recordingId)
    {
        BackupAdapter.requestSync(context, SyncType.BACKUP_ONLY);
    }

    private ShareUploader()
    {
    }
}
