package com.evvalor.androideye.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evvalor.androideye.cloud.presentation.VideoItem;

import java.util.Map;

/**
 * A recording that lives in a cloud locker and has no file on the device: its path is the video's
 * content URL.
 */
public class CloudRecording extends Recording {

    public CloudRecording(Cursor c) {
        super(c);
    }

    @Override
    public String getCategory() {
        return getType() == 2 ? "Critique" : "Footage";
    }

    @Override
    public String getFilePath() {
        return path;
    }

    /**
     * A cloud recording has no files on the device to move.
     */
    @Override
    public boolean moveToFolder(Context context, String storage) {
        return false;
    }

    /**
     * Stores the item's additional information as the recording's metadata.
     */
    public static void copyMetadata(VideoItem item, Recording recording) {
        final Map<String, String> information = item.getAdditionalInformationMap();
        for (Map.Entry<String, String> entry : information.entrySet()) {
            RecordingStore.setMetaValue(recording.getId(), entry.getKey(), entry.getValue(), true, false);
        }
    }

    /**
     * Brings the recording's title, thumbnail and date in line with the cloud's video item, and
     * copies its metadata.
     */
    public static void updateFromVideoItem(VideoItem item, Recording recording) {
        final ContentValues cloudValues = RecordingStore.buildCloudValues(item);
        final ContentValues values = new ContentValues();
        values.put("Name", cloudValues.getAsString("Name"));
        values.put("TimeStamp", cloudValues.getAsLong("TimeStamp"));
        if (recording instanceof CloudRecording) {
            // Only a recording without a local file shows the cloud's thumbnail.
            values.put("Thumbnail", cloudValues.getAsString("Thumbnail"));
        }
        RecordingStore.updateRecordingWith(recording.getId(), values, false);
        copyMetadata(item, recording);
    }
}
