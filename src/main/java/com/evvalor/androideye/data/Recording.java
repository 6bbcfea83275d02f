package com.evvalor.androideye.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.format.DateFormat;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.google.common.base.Strings;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper.ConvertStatus;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.rename.RecordingRenameDialog;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.CastUtils;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.GrayscaleColorFilter;
import com.evvalor.utilities.MediaUtils;
import com.evvalor.utilities.Resolution;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.sql.SQL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One row of the Recordings table, as read from a cursor of LocalVideosProvider. Its tags and
 * metadata are rows of their own and are read from the provider when asked for. Changes are
 * written through RecordingStore.
 */
public abstract class Recording {

    /**
     * The recording, or its file, is no longer there.
     */
    public static class RecordingMissingException extends Exception {
        public RecordingMissingException(String message) {
            super(message);
        }
    }

    private final long id;
    private final long timeStamp;
    protected final String path;
    private final String thumbnail;
    private final int thumbnailOffset;
    private String audioPath;
    private final int type;
    private final String name;
    private final String exportPath;
    private final ConvertStatus exportStatus;
    private final ConvertStatus importStatus;
    private final String premiumId;
    private final String cloudId;
    private MediaUtils.MediaInfo mediaInfo;
    private static final String DURATION_KEY = "duration";

    protected Recording(Cursor c) {
        id = SQL.getLong(c, "Id");
        timeStamp = orZero(SQL.getLong(c, "TimeStamp"));
        path = SQL.getString(c, "Path");
        thumbnail = SQL.getString(c, "Thumbnail");
        thumbnailOffset = (int) orZero(SQL.getLong(c, "ThumbnailOffset"));
        audioPath = SQL.getString(c, "Audio");
        type = (int) orZero(SQL.getLong(c, "Type"));
        name = Strings.nullToEmpty(SQL.getString(c, "Name"));
        exportPath = SQL.getString(c, "ExportPath");
        exportStatus = statusOf(SQL.getString(c, "ExportStatus"), ConvertStatus.NOT_STARTED);
        importStatus = statusOf(SQL.getString(c, "ImportStatus"), ConvertStatus.COMPLETE);
        premiumId = SQL.getString(c, "PremiumId");
        cloudId = SQL.getString(c, "CloudId");
    }

    private static long orZero(Long value) {
        return value == null ? 0 : value;
    }

    private static ConvertStatus statusOf(String name, ConvertStatus fallback) {
        return CastUtils.enumValueOfOrDefault(ConvertStatus.class, name, fallback);
    }

    /**
     * "Footage" or "Critique", the kind of recording this row holds.
     */
    public abstract String getCategory();

    /**
     * The path of the video file to play, share or upload.
     */
    public abstract String getFilePath();

    public long getId() {
        return id;
    }

    /**
     * The stored path: a video file for footage, the critique data file for a critique, the
     * content URL for a recording that lives in the cloud.
     */
    public String getPath() {
        return path;
    }

    /**
     * The name the user gave, or "" when there is none.
     */
    public String getName() {
        return name;
    }

    /**
     * The name, or the date and time of the recording when it has no name.
     */
    public String getTitle() {
        if (!StringUtils.isBlank(name)) {
            return name;
        }
        return DateFormat.format("yyyy-MM-dd HH:mm", new Date(timeStamp)).toString();
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * 1 for footage, 2 for a critique.
     */
    public int getType() {
        return type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * The position in the video, in milliseconds, that the thumbnail shows.
     */
    public int getThumbnailOffset() {
        return thumbnailOffset;
    }

    public Uri getThumbnailUri() {
        return thumbnail == null ? null : Uri.fromFile(new File(thumbnail));
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
        RecordingStore.setAudioPath(id, audioPath);
    }

    /**
     * Deletes the recording's audio file; the row keeps the path, so new audio can be recorded to
     * it. Returns whether a file was deleted.
     */
    public boolean removeAudio() {
        return FileUtilities.deleteFile(audioPath);
    }

    public String getExportPath() {
        return exportPath;
    }

    /**
     * True when an export finished and its file is still there.
     */
    public boolean isExported() {
        return exportStatus == ConvertStatus.COMPLETE
               && exportPath != null
               && new File(exportPath).exists();
    }

    /**
     * Forgets the export, so the recording is exported again when next needed.
     */
    public void clearExportStatus() {
        final ContentValues values = new ContentValues();
        values.put("ExportStatus", ConvertStatus.NOT_STARTED.name());
        values.putNull("ExportPath");
        RecordingStore.updateRecording(id, values);
    }

    public String getPremiumId() {
        return premiumId;
    }

    /**
     * The import state: COMPLETE for recordings made on the device, IN_PROGRESS while an import
     * still copies the file in.
     */
    public ConvertStatus getConvertStatus() {
        return importStatus;
    }

    /**
     * True while the recording is not wholly on the device (its import has not finished), so it
     * cannot be renamed, tagged, shared, exported or moved.
     */
    public boolean isReadOnly() {
        return importStatus != ConvertStatus.COMPLETE;
    }

    /**
     * True when the recording's video can be edited (trimmed): footage on the device.
     */
    public boolean isEditable() {
        return false;
    }

    /**
     * True when the recording has been uploaded, so the cloud knows it by an id.
     */
    public boolean isOnServer() {
        return cloudId != null;
    }

    /**
     * Greys out the thumbnail of a recording whose import has not finished.
     */
    public ColorFilter getColorFilter() {
        return importStatus == ConvertStatus.COMPLETE ? null : GrayscaleColorFilter.grayscale();
    }

    /**
     * A file URI for a recording on the device, the content URL for one in the cloud.
     */
    public Uri getUri() {
        final String filePath = getFilePath();
        if (filePath == null) {
            return null;
        }
        return StringUtils.startsWith(filePath, "http") ? Uri.parse(filePath) : Uri.fromFile(new File(filePath));
    }

    /**
     * The URI of this recording's row in LocalVideosProvider.
     */
    public Uri getContentUri() {
        return LocalVideosProvider.RecordingUris.recordingUri(id);
    }

    // region media

    private MediaUtils.MediaInfo getMediaInfo() {
        if (mediaInfo == null) {
            loadMediaInfo(null, getFilePath());
        }
        return mediaInfo;
    }

    /**
     * Reads width, height and duration from the video file; they stay unknown when it cannot be
     * read.
     */
    public void loadMediaInfo(Context context, String videoPath) {
        mediaInfo = videoPath == null || !new File(videoPath).exists() ? null : MediaUtils.getMediaInfo(videoPath);
    }

    /**
     * The length of the video in milliseconds: the one stored with setDuration, else the one read
     * from the file, else 0.
     */
    public long getMediaDuration() {
        final String stored = getMetadata(DURATION_KEY, null);
        if (stored != null) {
            return Long.parseLong(stored);
        }
        final MediaUtils.MediaInfo info = getMediaInfo();
        return info == null ? 0 : info.duration;
    }

    /**
     * Stores the length of the video, in milliseconds, with the recording.
     */
    public void setDuration(long durationMillis) {
        setMetadata(DURATION_KEY, Long.toString(durationMillis));
    }

    public String getMimeType() {
        return "video/mp4";
    }

    /**
     * The length of the video in milliseconds, or defaultDuration when the file cannot be read.
     */
    public long getDuration(Context context, long defaultDuration) {
        final long duration = getMediaDuration();
        return duration > 0 ? duration : defaultDuration;
    }

    /**
     * The size of the video, or null when the file cannot be read.
     */
    public Resolution getResolution(Context context) {
        final MediaUtils.MediaInfo info = getMediaInfo();
        return info == null ? null : new Resolution(info.width, info.height);
    }

    /**
     * Writes the frame at offsetMillis of the video to the thumbnail file and stores the offset.
     * Returns false when the video or the thumbnail file cannot be read or written.
     */
    public boolean createThumbnail(Context context, int offsetMillis) {
        final String filePath = getFilePath();
        if (thumbnail == null || filePath == null || !new File(filePath).exists()) {
            return false;
        }
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileOutputStream out = null;
        try {
            retriever.setDataSource(filePath);
            final Bitmap frame = retriever.getFrameAtTime(offsetMillis * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return false;
            }
            out = new FileOutputStream(thumbnail);
            if (!frame.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Bitmap compression failed");
            }
            RecordingStore.setThumbnailOffset(id, offsetMillis);
            return true;
        } catch (RuntimeException | IOException e) {
            DebugLogger.logErrorWithThrowable(this, e, "Thumbnail for %s failed", filePath);
            return false;
        } finally {
            Checks.closeQuietly(out);
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    // endregion

    // region moves

    /**
     * Moves the recording's files into the given storage location. Returns false when a file
     * could not be moved.
     */
    public abstract boolean moveToFolder(Context context, String storage);

    // endregion

    // region metadata

    /**
     * The first value stored under key, or defaultValue when there is none.
     */
    public String getMetadata(String key, String defaultValue) {
        final List<String> values = RecordingStore.getMetaValues(id, key);
        return values.isEmpty() || values.get(0) == null ? defaultValue : values.get(0);
    }

    /**
     * Stores value as the only value under key.
     */
    public void setMetadata(String key, String value) {
        RecordingStore.setMetaValue(id, key, value, true, true);
    }

    /**
     * Copies every key of the map into the recording's metadata, each as its only value.
     */
    public static void applyMetadata(Context context, long id, java.util.Map<String, String> metadata) {
        for (java.util.Map.Entry<String, String> entry : metadata.entrySet()) {
            RecordingStore.setMetaValue(id, entry.getKey(), entry.getValue(), true, false);
        }
    }

    // endregion

    // region tags

    private static Uri tagsUri(long id) {
        return LocalVideosProvider.RecordingUris.recordingUri(id).buildUpon().appendPath("tags").build();
    }

    private static Uri tagUri(long id, String tag, boolean notify) {
        return RecordingStore.withNotify(tagsUri(id).buildUpon().appendPath(tag).build(), notify);
    }

    /**
     * The labels of the recording's tags.
     */
    public List<String> getTags() {
        final List<String> labels = new ArrayList<>();
        final Cursor cursor = RecordingStore.getResolver().query(tagsUri(id), new String[] { "Label" }, null, null, "Label");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    labels.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return labels;
    }

    /**
     * The tags a critique made from this recording takes over: all but the reserved ones, which
     * the app sets from the recording itself.
     */
    public List<String> getInheritableTags() {
        final List<String> inheritable = new ArrayList<>();
        for (String tag : getTags()) {
            if (!Tags.isReserved(tag)) {
                inheritable.add(tag);
            }
        }
        return inheritable;
    }

    /**
     * Makes the user's tags of the recording those given: tags not given are removed, missing ones
     * added. Reserved tags stay as they are.
     */
    public void setTags(Context context, Collection<String> tags, boolean notify) {
        final Set<String> wanted = new LinkedHashSet<>(tags);
        final ContentResolver resolver = context.getContentResolver();
        for (String tag : getTags()) {
            if (!Tags.isReserved(tag) && !containsIgnoreCase(wanted, tag)) {
                resolver.delete(tagUri(id, tag, notify), null, null);
            }
        }
        addTags(context, id, wanted, notify);
    }

    public static boolean containsIgnoreCase(Collection<String> labels, String label) {
        for (String candidate : labels) {
            if (candidate.equalsIgnoreCase(label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tags the recording; the tag is created when no tag has that label yet.
     */
    public static void addTag(Context context, long id, String tag) {
        context.getContentResolver().insert(tagUri(id, tag, true), new ContentValues());
    }

    public static void addTags(Context context, long id, Collection<String> tags, boolean notify) {
        for (String tag : tags) {
            context.getContentResolver().insert(tagUri(id, tag, notify), new ContentValues());
        }
    }

    // endregion

    /**
     * Called after the user renamed the recording.
     */
    public static void onRenamed(long id) {
        DebugLogger.logDebugIfEnabled(Recording.class, "Renamed recording %d", id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Recording && ((Recording) o).id == id && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }

    @Override
    public String toString() {
        return getCategory() + "[" + id + ", " + path + "]";
    }

    // region gallery: the recording's images and the actions of its menu

    private Uri getThumbnailModel() {
        final String thumb = getThumbnail();
        if (thumb == null) {
            return null;
        }
        return StringUtils.startsWith(thumb, "http") ? Uri.parse(thumb) : Uri.fromFile(new File(thumb));
    }

    /**
     * The recording's image: its thumbnail, or a frame of its video when it has no thumbnail file.
     */
    public DrawableRequestBuilder<Uri> createImageRequest(Context context) {
        final Uri thumb = getThumbnailModel();
        final boolean hasThumbFile = thumb != null && (!"file".equals(thumb.getScheme()) || new File(thumb.getPath()).exists());
        return Glide.with(context).load(hasThumbFile ? thumb : getUri()).centerCrop();
    }

    /**
     * The thumbnail alone, with the fallback drawable when it cannot be loaded; a quick first
     * image while the full one loads.
     */
    public DrawableRequestBuilder<Uri> createThumbnailRequest(Context context, Drawable fallback) {
        return Glide.with(context).load(getThumbnailModel()).error(fallback).centerCrop();
    }

    /**
     * True when the video file is on this device.
     */
    public boolean hasVideoFile() {
        final String filePath = getFilePath();
        return filePath != null && !StringUtils.startsWith(filePath, "http") && new File(filePath).exists();
    }

    /**
     * A GIF is made from frames of the video file.
     */
    public boolean canMakeGif() {
        return hasVideoFile();
    }

    /**
     * True when the export was made after the recording last changed.
     */
    public boolean isExportUpToDate() {
        return isExported() && new File(exportPath).lastModified() >= new File(getFilePath()).lastModified();
    }

    /**
     * Whether the recording can be shared or exported; says why not when it cannot.
     */
    public boolean checkShareable(FragmentActivity activity) {
        if (!hasVideoFile()) {
            ToastUtils.showShortResource(activity, R.string.recording_file_missing);
            return false;
        }
        return true;
    }

    public void showRenameDialog(FragmentActivity activity) {
        RecordingRenameDialog.newInstance(this).show(activity.getSupportFragmentManager(), "rename");
    }

    /**
     * Asks which storage location to move the recording to, showing each one's free space.
     */
    public void showMoveDialog(final FragmentActivity activity) {
        final List<RecordingFilter> locations = FileUtilities.getStorageLocations();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.recording_move)
                .setAdapter(new RecordingFilterAdapter(activity, locations), (dialog, which) ->
                        RecordingMenuHelper.moveRecordings(java.util.Collections.singletonList(this), activity, locations.get(which)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Offers the apps that can play the video.
     */
    public void openWith(FragmentActivity activity) {
        final Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(isReadOnly() ? getUri() : getContentUri(), "video/mp4")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(view, activity.getString(R.string.recording_open_with)));
    }

    /**
     * The device has no room for the recording's file.
     */
    public void handleInsufficientSpace(FragmentActivity activity) {
        ToastUtils.showShortResource(activity, R.string.recording_insufficient_space);
    }

    // endregion

    // region backup, offline copies and the importer

    /**
     * The order of the recording among the backup steps (lower runs first): older recordings are
     * backed up first.
     */
    public long getPriority() {
        return timeStamp;
    }

    /**
     * The kind of recording, for analytics: "Footage" or "Critique".
     */
    public String getVideoTypeName() {
        return getClass().getSimpleName();
    }

    /**
     * Writes the recording's thumbnail from the bitmap, or, when it is null, from a frame of the
     * video of the recording with sourceId (below 0: this recording's own video).
     */
    public boolean updateThumbnail(Context context, long sourceId, Bitmap bitmap, ThumbnailUpdater.UpdateMode mode) {
        return ThumbnailUpdater.update(context, this, sourceId, bitmap, mode);
    }

    /**
     * The number of the recording's locker copies that are uploading now.
     */
    public int getActiveUploadCount() {
        return RecordingStore.getLockerRecordings(id).filter(locker -> locker.hasState(2)).size();
    }

    /**
     * The recording's locker copies kept on the device changed: the screens showing it read it
     * again.
     */
    public void updateOfflineState(Context context) {
        context.getContentResolver().notifyChange(getContentUri(), null);
    }

    /**
     * Asks to delete the recording, as its menu does.
     */
    public void delete(FragmentActivity activity) {
        new RecordingContainer(this, null).delete(activity);
    }

    /**
     * Shows the recording's image in the view.
     */
    public void loadInto(android.widget.ImageView view) {
        createImageRequest(view.getContext()).into(view);
    }

    /**
     * Every metadata key of the recording with its first value.
     */
    public java.util.Map<String, String> getMetadata() {
        return RecordingStore.getMetadata(id);
    }

    // endregion
}
