package com.evvalor.androideye.data;

import android.content.Context;
import android.database.Cursor;

import com.evvalor.androideye.cloud.locker.backup.BackupAdapter;
import com.evvalor.androideye.cloud.locker.backup.SyncType;

/**
 * An action that should be performed after the recording is uploaded.
 */
public class PostUploadAction {
    private long id;

    /**
     * The id of the Recording being acted upon.
     */
    public long getRecordingId() {
        return recordingId;
    }

    /**
     * Setters return this so they can be chained.
     */
    public PostUploadAction setRecordingId(long recordingId) {
        this.recordingId = recordingId;
        return this;
    }

    private long recordingId;

    /**
     * The action to perform.
     */
    public String getAction() {
        return action;
    }

    public PostUploadAction setAction(String action) {
        this.action = action;
        return this;
    }

    private String action;

    public String getExtra() {
        return extra;
    }

    public int getUploadType() {
        return uploadType;
    }

    public PostUploadAction setUploadType(int uploadType) {
        this.uploadType = uploadType;
        return this;
    }

    private String extra;
    private int uploadType;

    /**
     * The cursor must contain every column read here.
     */
    PostUploadAction(Cursor c) {
        id = c.getLong(c.getColumnIndex("_id"));
        recordingId = c.getLong(c.getColumnIndex("RecordingId"));
        action = c.getString(c.getColumnIndex("Action"));
        extra = c.getString(c.getColumnIndex("Extra"));
        uploadType = c.getInt(c.getColumnIndex("UploadType"));
    }

    /**
     * Empty constructor.
     */
    public PostUploadAction() {
    }

    /**
     * @return The _id of the action.
     */
    public long getId() {
        return id;
    }

    /**
     * Executes the action and removes it from the pending uploads.
     * 
     * @param context
     */
    public void perform(Context context) {
        // The action must be non-null, or hashCode throws.
        String action = getAction();
        char actionIndex = 65535;
        // Matching on hashCode is confirmed by equals. Any other string leaves actionIndex at
        // 65535, so nothing runs except the removal below.
        switch (action.hashCode())
        {
        case -533266877:
            if (action.equals("com.evvalor.androideye.data.PostUploadAction.ACTION_REQUEST_SYNC")) {
                actionIndex = 0;
            }
            break;
        };
        switch (actionIndex) {
        case 0:
            BackupAdapter.requestSync(context, SyncType.BACKUP_ONLY);
            break;
        default:
            break;
        }
        // The pending entry is removed whether or not the action was recognised.
        RecordingStore.removeUploads(getId());
    }

}
