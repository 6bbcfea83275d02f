package com.evvalor.androideye.data;

import android.database.Cursor;

import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.cloudsdk.storage.upload.UploadItem;
import com.evvalor.utilities.sql.SQL;

import java.sql.Timestamp;

/**
 * The cloud side of a recording: one row of RemoteRecordings, keyed by the recording's id.
 * <p>
 * Upload states: 0 uploading, 1 failed, 2 not started, 3 complete. Share status: 0 not shared,
 * 1 sharing, 2 shared.
 */
public class RemoteRecording {
    private Long id;
    private String cloudId;
    private int isBackup;
    private int shareStatus;
    private String lastUploadState;
    private int uploadState = 2;
    private String tinyUrl;
    private String techSmithId;
    private long uploadTimestamp = System.currentTimeMillis();

    public RemoteRecording() {
    }

    public RemoteRecording(Cursor c) {
        // The RemoteRecordings key is read from the recording's Id, which a join of Recordings
        // always carries; a plain RemoteRecordings row has only _id.
        id = SQL.getLong(c, "Id");
        if (id == null) {
            id = SQL.getLong(c, "_id");
        }
        cloudId = SQL.getString(c, "CloudId");
        isBackup = orZero(SQL.getInt(c, "IsBackup"));
        shareStatus = orZero(SQL.getInt(c, "ShareStatus"));
        lastUploadState = SQL.getString(c, "LastUploadState");
        final Integer state = SQL.getInt(c, "UploadState");
        uploadState = state == null ? 2 : state;
        tinyUrl = SQL.getString(c, "TinyUrl");
        techSmithId = SQL.getString(c, "TechSmithId");
        uploadTimestamp = parseTimestamp(SQL.getString(c, "UploadTimestamp"));
    }

    private static int orZero(Integer value) {
        return value == null ? 0 : value;
    }

    /**
     * Reads the yyyy-mm-dd hh:mm:ss.fffffffff form that Timestamp.toString writes; 0 when absent or
     * unreadable.
     */
    private static long parseTimestamp(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Timestamp.valueOf(text).getTime();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * The id of the local recording.
     */
    public Long getId() {
        return id;
    }

    public String getCloudId() {
        return cloudId;
    }

    public int getIsBackup() {
        return isBackup;
    }

    public int getShareStatus() {
        return shareStatus;
    }

    /**
     * The last upload state, serialized as an UploadItem.
     */
    public String getLastUploadState() {
        return lastUploadState;
    }

    public int getUploadState() {
        return uploadState;
    }

    public String getTinyUrl() {
        return tinyUrl;
    }

    /**
     * The id of the user the video came from.
     */
    public String getTechSmithId() {
        return techSmithId;
    }

    public long getUploadTimestamp() {
        return uploadTimestamp;
    }

    public RemoteRecording withId(Long id) {
        this.id = id;
        return this;
    }

    public RemoteRecording withBackupState(int backupState) {
        this.isBackup = backupState;
        return this;
    }

    public RemoteRecording withOriginatorId(String originatorId) {
        this.techSmithId = originatorId;
        return this;
    }

    /**
     * Takes the cloud id, link and state of an upload, and keeps the upload itself as the last
     * upload state.
     */
    public RemoteRecording withUploadItem(UploadItem item) {
        this.cloudId = item.guid;
        this.tinyUrl = item.tinyUrl;
        this.uploadState = item.status;
        this.lastUploadState = item.serialize();
        return this;
    }

    /**
     * A video that came from the cloud is uploaded already: it takes the item's id, link and
     * upload date.
     */
    public RemoteRecording withVideoItem(VideoItem item) {
        this.cloudId = item.Id;
        this.tinyUrl = item.Url;
        this.uploadState = 3;
        final long uploaded = item.getUploadDateAsUnixTimestamp();
        if (uploaded > 0) {
            this.uploadTimestamp = uploaded;
        }
        return this;
    }

    /**
     * Writes the row, replacing the one with the same id.
     */
    public RemoteRecording save(boolean notify) {
        RecordingStore.updateRemoteRecording(this, notify);
        return this;
    }
}
