package com.evvalor.androideye.data;

import android.content.Context;
import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Strings;
import com.evvalor.androideye.FileUtilities;

import java.io.File;
import java.util.List;

/**
 * An analysis of one or more source recordings (Type 2). Its path is the critique data file, which
 * holds the drawings and playback events; the video made from it (the composite) sits beside it,
 * and its path is kept in the "cyclopsComposite" metadata.
 */
public class Critique extends Recording {
    private static final String COMPOSITE_KEY = "cyclopsComposite";
    private static final String SPLIT_PATH_KEY = "splitPath";
    private static final String SOURCE_KEY = "source_footage";

    public Critique(Cursor c) {
        super(c);
    }

    /**
     * The composite video path for a critique data file: the same name with ".mp4".
     */
    public static String compositePathFor(String critiquePath) {
        return critiquePath == null ? null : FileUtilities.removeExtension(critiquePath) + ".mp4";
    }

    @Override
    public String getCategory() {
        return "Critique";
    }

    /**
     * The composite video.
     */
    @Override
    public String getFilePath() {
        return getCompositePath();
    }

    /**
     * A critique is shared through its composite, which the export makes from the source video
     * when it is missing.
     */
    @Override
    public boolean checkShareable(FragmentActivity activity) {
        final String sourcePath = getSourcePath();
        return isComposited() || sourcePath != null && new File(sourcePath).exists() || super.checkShareable(activity);
    }

    /**
     * The critique data file.
     */
    public String getDataPath() {
        return path;
    }

    /**
     * Where the composite video is, or is to be, written.
     */
    public String getCompositePath() {
        return getMetadata(COMPOSITE_KEY, compositePathFor(path));
    }

    /**
     * The path for a new composite, with any stale file at it removed.
     */
    public String createCompositePath() {
        final String compositePath = compositePathFor(path);
        FileUtilities.deleteFile(compositePath);
        return compositePath;
    }

    public void setCompositePath(String compositePath) {
        setMetadata(COMPOSITE_KEY, compositePath);
    }

    /**
     * True once a composite has been recorded for the critique and its file exists.
     */
    public boolean isComposited() {
        final String compositePath = getMetadata(COMPOSITE_KEY, null);
        return compositePath != null && new File(compositePath).exists();
    }

    /**
     * Forgets the composite, so the critique is composited again.
     */
    public void clearCompositeStatus(Context context) {
        RecordingStore.deleteMetaEntry(this, COMPOSITE_KEY);
    }

    /**
     * The image of the critique's last frame, shown as its thumbnail.
     */
    public String getSnapshotPath() {
        return getThumbnail();
    }

    /**
     * The data file of the second half of a split-screen critique, or null.
     */
    public String getSplitPath() {
        return getMetadata(SPLIT_PATH_KEY, null);
    }

    public void setSplitPath(String splitPath) {
        setMetadata(SPLIT_PATH_KEY, splitPath);
    }

    public boolean isSplitScreen() {
        return !Strings.isNullOrEmpty(getSplitPath());
    }

    /**
     * The id of the first recording the critique was made from, or null.
     */
    public Long getSourceId() {
        final List<String> sources = RecordingStore.getMetaValues(getId(), SOURCE_KEY);
        return sources.isEmpty() ? null : Long.valueOf(sources.get(0));
    }

    /**
     * The recording whose video the critique was made from (its first source), or -1 when it
     * has none.
     */
    public long getVideoSource() {
        final Long sourceId = getSourceId();
        return sourceId == null ? -1 : sourceId;
    }

    /**
     * The video file of the first source recording, or null when the critique has none.
     */
    public String getSourcePath() {
        final Recording source = RecordingStore.getRecordingById(getSourceId());
        return source == null ? null : source.getFilePath();
    }

    /**
     * The critique's own recorded audio, the voice-over laid over the composite.
     */
    public String getAudioSourcePath() {
        return getAudioPath();
    }

    @Override
    public boolean moveToFolder(Context context, String storage) {
        return RecordingStore.moveCritique(context, this, storage);
    }
}
