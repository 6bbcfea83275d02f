package com.evvalor.androideye.share;

import android.content.ContentValues;
import android.content.Context;

import com.evvalor.androideye.cloud.locker.backup.BackupAdapter;
import com.evvalor.androideye.cloud.locker.backup.SyncType;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.Recording;

/**
 * Exports a shared recording again after its export failed: the export is marked as not started,
 * and a sync, which exports and then uploads what is shared, is asked for.
 */
public class ShareExporter {

    public static void export(Context context, Recording recording) {
        ContentValues values = new ContentValues();
        values.put("ExportStatus", LocalVideosDatabaseHelper.ConvertStatus.NOT_STARTED.name());
        context.getContentResolver().update(LocalVideosProvider.RecordingUris.recordingUri(recording.getId()), values, null, null);
        BackupAdapter.requestSync(context, SyncType.FULL);
    }
}
