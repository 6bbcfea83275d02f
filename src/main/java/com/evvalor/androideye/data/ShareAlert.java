/*
 * Alert row that also carries what was shared: the app, the video URL and title, the local
 * recording id and an optional locker id, plus export and upload state. The cursor constructor
 * reads these columns, save writes the share columns through the alert content provider, and the
 * recording getters look up the stored ids in RecordingStore.
 */
package com.evvalor.androideye.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evvalor.androideye.content.LocalVideosDatabaseHelper;
import com.evvalor.androideye.share.ShareState;
import com.evvalor.utilities.CastUtils;
import com.evvalor.utilities.sql.SQL;

public class ShareAlert extends Alert {

	public String sharePackage, shareAppName, shareVideoUrl, shareVideoTitle, shareLockerId;
    public Long shareRecordingId;
    public LocalVideosDatabaseHelper.ConvertStatus exportStatus;
    public Integer uploadState;

    public ShareAlert() {
		super();
	}

	public ShareAlert(Cursor cursor) {
		super(cursor);
		sharePackage 	= cursor.getString(cursor.getColumnIndex("ShareAppPackage"));
		shareAppName 	= cursor.getString(cursor.getColumnIndex("ShareAppName"));
		shareVideoUrl 	= cursor.getString(cursor.getColumnIndex("ShareVideoUrl"));
		shareVideoTitle = cursor.getString(cursor.getColumnIndex("ShareVideoTitle"));
        shareRecordingId= cursor.getLong(cursor.getColumnIndex("ShareRecordingId"));
        shareLockerId   = SQL.getString(cursor, "ShareLockerId");
        // ExportStatus and UploadState are optional columns; when a column is null its field stays
        // null, and getShareState passes that on to ShareState.
        if(!cursor.isNull(cursor.getColumnIndex("ExportStatus"))) {
            this.exportStatus = CastUtils.enumValueOf(LocalVideosDatabaseHelper.ConvertStatus.class, cursor.getString(cursor.getColumnIndex("ExportStatus")));
        }
        final int uploadIndex = cursor.getColumnIndex("UploadState");
        if(!cursor.isNull(uploadIndex)) {
            this.uploadState = cursor.getInt(uploadIndex);
        }
	}

	@Override
	public Uri save(Context context, long id, boolean inserting) {
		final ContentValues values = new ContentValues();
		// The caller supplies the id, so inserting and updating both write the same _id.
		values.put("_id", Long.valueOf(id));
		values.put("ShareAppPackage", sharePackage);
		values.put("ShareAppName", shareAppName);
		values.put("ShareVideoUrl", shareVideoUrl);
		values.put("ShareVideoTitle", shareVideoTitle);
        values.put("ShareRecordingId", shareRecordingId);
        values.put("ShareLockerId", shareLockerId);
        // When inserting, a new row is inserted. Otherwise the existing row is updated in place and
        // its URI is built from the id.
        if (inserting) {
			return context.getContentResolver().insert(AlertContentProvider.getContentUri(), values);
		} else {
			// For id 42 the URI is the alerts content URI with "/42" appended.
			final Uri result = Uri.withAppendedPath(AlertContentProvider.getContentUri(), Long.toString(id));
			context.getContentResolver().update(result, values, null, null);
			return result;
		}		
	}

    public ShareState getShareState() {
        return new ShareState(exportStatus, uploadState);
    }

    /**
     * The shared recording, or null when the store no longer has it.
     */
    public Recording getRecording() {
        RecordingContainer container = getRecordingContainer();
        return container != null ? container.getRecording() : null;
    }

    public RecordingContainer getRecordingContainer() {
        // Without a locker id the alert refers to a local recording, looked up by its id alone;
        // with one, the locker recording is looked up by both ids.
        if(shareLockerId == null) {
            return RecordingStore.getContainer(shareRecordingId.longValue());
        }
        return RecordingStore.getLockerRecording(shareLockerId, shareRecordingId.longValue());
    }
}
