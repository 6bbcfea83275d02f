package com.evvalor.androideye.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.google.common.base.Objects;
import com.evvalor.androideye.cloud.team.TeamVideoItem;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.utilities.sql.SQL;

import java.util.Arrays;

/**
 * A recording in a locker: a row of lockerVideos joined with its recording. The status is the
 * row's backupStatus (3 failed, 5 being removed from the locker).
 */
public class LockerRecording extends RecordingContainer {
    private final String lockerId;
    private int status;
    private String shareUrl;
    private String privacy;

    /**
     * Reads a row of a locker recordings URI of LocalVideosProvider.
     */
    public LockerRecording(Cursor c) {
        super(c);
        lockerId = SQL.getString(c, "lockerId");
        final Integer backupStatus = SQL.getInt(c, "backupStatus");
        status = backupStatus == null ? 0 : backupStatus;
        shareUrl = SQL.getString(c, "shareUrl");
        privacy = SQL.getString(c, "privacy");
    }

    public LockerRecording(String lockerId, Recording recording, RemoteRecording remoteRecording) {
        super(recording, remoteRecording);
        this.lockerId = lockerId;
    }

    protected LockerRecording(Parcel in) {
        super(in);
        lockerId = in.readString();
        status = in.readInt();
        shareUrl = in.readString();
        privacy = in.readString();
    }

    public String getLockerId() {
        return lockerId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * True when the status is one of those given.
     */
    public boolean hasState(Integer... states) {
        return Arrays.asList(states).contains(status);
    }

    /**
     * The cloud video of this locker copy, as the cloud lists it: its id, its locker, and the
     * recording's title, tags, file and thumbnail.
     */
    public com.evvalor.androideye.cloud.presentation.VideoItem getVideoItem() {
        final com.evvalor.androideye.cloud.presentation.VideoItem item = new com.evvalor.androideye.cloud.presentation.VideoItem();
        final RemoteRecording remote = getRemoteRecording();
        item.Id = remote == null ? null : remote.getCloudId();
        item.VideoId = item.Id;
        item.TeamId = lockerId;
        item.IsLockerVideo = true;
        // The locker's members may keep its videos on their devices.
        item.CanImport = true;
        item.Url = shareUrl;
        final Recording recording = getRecording();
        if (recording != null) {
            item.Title = recording.getName();
            item.Tags = new java.util.ArrayList<>(recording.getTags());
            item.ContentUrl = recording.getFilePath();
            item.ThumbnailUrl = recording.getThumbnail();
        }
        return item;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getPrivacy() {
        return privacy;
    }

    private android.net.Uri getUri() {
        return LocalVideosProvider.LockerUris.lockerRecordingUri(lockerId, getRecordingId());
    }

    /**
     * Stores the status in the locker's row for the recording.
     */
    /**
     * A task that hands the recording to its locker view: the rows that show it are told to
     * reload, so it shows as kept in the locker rather than on the device.
     */
    public android.os.AsyncTask<android.app.Activity, Void, Void> prepare() {
        final android.net.Uri uri = com.evvalor.androideye.content.LocalVideosProvider.LockerUris
                .lockerRecordingUri(lockerId, getRecordingId());
        return new android.os.AsyncTask<android.app.Activity, Void, Void>() {
            @Override
            protected Void doInBackground(android.app.Activity... activities) {
                activities[0].getContentResolver().notifyChange(uri, null);
                return null;
            }
        };
    }

    public void setStatus(int status) {
        this.status = status;
        final ContentValues values = new ContentValues();
        values.put("backupStatus", status);
        RecordingStore.getResolver().update(getUri(), values, null, null);
    }

    /**
     * Takes the share link and privacy of the locker's video.
     */
    public void update(TeamVideoItem item) {
        shareUrl = item.Url;
        privacy = item.Privacy;
        final ContentValues values = new ContentValues();
        values.put("shareUrl", shareUrl);
        values.put("privacy", privacy);
        RecordingStore.getResolver().update(getUri(), values, null, null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(lockerId);
        dest.writeInt(status);
        dest.writeString(shareUrl);
        dest.writeString(privacy);
    }

    public static final Creator<LockerRecording> CREATOR = new Creator<LockerRecording>() {
        @Override
        public LockerRecording createFromParcel(Parcel in) {
            return new LockerRecording(in);
        }

        @Override
        public LockerRecording[] newArray(int size) {
            return new LockerRecording[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equal(((LockerRecording) o).lockerId, lockerId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getRecordingId(), lockerId);
    }
}
