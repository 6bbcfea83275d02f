package com.evvalor.androideye.data;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * This class is a wrapper around ContentObserver that provides pre-parsed
 * details about the recording that's been updated.
 *
 */
public abstract class RecordingChangeObserver extends ContentObserver {
    public RecordingChangeObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // The id is parsed by RecordingStore from the URI. The action is the URI's last path
        // segment, so notifying URIs must end with the action name.
        onRecordingChanged(RecordingStore.getRecordingIdFromUri(uri), uri.getLastPathSegment());
    }

    /**
     * Called when a Recording has been updated in some way.
     *
     * @param recordingId The ID of the Recording that has changed.
     * @param action      The type of action that the Recording has undergone.
     */
    protected abstract void onRecordingChanged(Long recordingId, String action);
}
