package com.evvalor.androideye.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.cloud.device.DeleteRecordingsConfirmDialog;
import com.google.common.base.Objects;

/**
 * A recording as the gallery lists it: the recording with its cloud side, if any. It travels in
 * intents and bundles as the recording's id and reads the recording back from RecordingStore when
 * first asked for it.
 */
public class RecordingContainer implements Parcelable {
    private final long recordingId;
    private Recording recording;
    private RemoteRecording remoteRecording;
    private boolean remoteLoaded;

    /**
     * Reads a row of the recordings URIs of LocalVideosProvider.
     */
    public RecordingContainer(Cursor c) {
        this(RecordingStore.recordingFromCursor(c), RecordingStore.remoteRecordingFromCursor(c));
    }

    public RecordingContainer(Recording recording, RemoteRecording remoteRecording) {
        this.recordingId = recording.getId();
        this.recording = recording;
        this.remoteRecording = remoteRecording;
        this.remoteLoaded = true;
    }

    protected RecordingContainer(Parcel in) {
        recordingId = in.readLong();
    }

    public long getRecordingId() {
        return recordingId;
    }

    /**
     * The recording, or null when it has been deleted since this container was parcelled.
     */
    public Recording getRecording() {
        if (recording == null) {
            recording = RecordingStore.getRecordingById(recordingId);
        }
        return recording;
    }

    /**
     * The cloud side of the recording, or null when it has none.
     */
    public RemoteRecording getRemoteRecording() {
        if (!remoteLoaded) {
            remoteRecording = RecordingStore.getRemoteRecordingById(recordingId);
            remoteLoaded = true;
        }
        return remoteRecording;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(recordingId);
    }

    public static final Creator<RecordingContainer> CREATOR = new Creator<RecordingContainer>() {
        @Override
        public RecordingContainer createFromParcel(Parcel in) {
            return new RecordingContainer(in);
        }

        @Override
        public RecordingContainer[] newArray(int size) {
            return new RecordingContainer[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((RecordingContainer) o).recordingId == recordingId;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(recordingId);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + recordingId + "]";
    }

    // region gallery: the menu and the actions of a recording shown in the gallery

    /**
     * The menu that fits the recording: a locker's cloud video, an analysis, or footage.
     */
    public RecordingMenuController getMenuController(FragmentActivity activity) {
        if (this instanceof LockerRecording && getRecording() instanceof CloudRecording) {
            return new CloudRecordingMenu(activity, (LockerRecording) this);
        } else if (getRecording() instanceof Critique) {
            return new CompositeRecordingMenu(activity, this);
        }
        return new CollageGifMenu(activity, this);
    }

    /**
     * What a tap on the recording does.
     */
    public RecordingActions getActions(AppCompatActivity activity) {
        return new RecordingActions(activity, this);
    }

    /**
     * Asks to confirm, then deletes the recording from the device.
     */
    /**
     * The import that is copying the recording's file in now, or null when none runs.
     */
    public com.evvalor.androideye.encoder.importer.ImportTask getImportTask() {
        return com.evvalor.androideye.encoder.importer.ImportTask.forRecording(recordingId);
    }

    public void delete(FragmentActivity activity) {
        DeleteRecordingsConfirmDialog.newInstance(this).show(activity.getSupportFragmentManager(), null);
    }

    // endregion
}
