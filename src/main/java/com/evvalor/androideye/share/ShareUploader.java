package com.evvalor.androideye.share;

import android.content.ContentValues;
import android.content.Context;

import com.evvalor.androideye.cloud.locker.backup.BackupAdapter;
import com.evvalor.androideye.cloud.locker.backup.SyncType;
import com.evvalor.androideye.content.LocalVideosProvider;

/**
 * Uploads a shared recording again after its upload failed: its remote copy is marked as waiting
 * for upload, and a sync, which uploads what waits, is asked for.
 */
public class ShareUploader {

    public static void upload(Context context, Long recordingId) {
        ContentValues values = new ContentValues();
        values.put("UploadState", 0);
        context.getContentResolver().update(LocalVideosProvider.RecordingUris.remoteUri, values, "_id=?",
                                            new String[]{ String.valueOf(recordingId) });
        BackupAdapter.requestSync(context, SyncType.FULL);
    }
}
