package com.evvalor.androideye.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DebugLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a recording's thumbnail image, from a given bitmap, from the thumbnail frame of the
 * recording it was made from, or from a frame of its own video, and tells the recording's
 * observers.
 */
public class ThumbnailUpdater
{
    public enum UpdateMode
    {
        /** Writes only when the recording has no thumbnail image yet. */
        INIT,
        /** Always writes. */
        REPLACE
    }

    /**
     * @param sourceId The recording this one was made from (a critique's footage), whose
     *                 thumbnail frame is used; below 0, the recording's own video is used.
     * @param bitmap   The picture to use, or null to take a frame from a video.
     * @return true when a thumbnail was written.
     */
    public static boolean update(Context context, Recording recording, long sourceId, Bitmap bitmap, UpdateMode mode)
    {
        String path = recording.getThumbnail();
        if (path == null)
        {
            path = RecordingStore.thumbnailPathFor(recording.getPath());
            if (path == null)
            {
                return false;
            }
            RecordingStore.setThumbnail(recording.getId(), path);
        }
        File file = new File(path);
        if (mode == UpdateMode.INIT && file.exists() && file.length() > 0)
        {
            return false;
        }

        Recording source = sourceId >= 0 ? RecordingStore.getRecordingById(sourceId) : null;
        Recording frameSource = source != null ? source : recording;
        Bitmap picture = bitmap != null ? bitmap : frameOf(frameSource.getFilePath(), frameSource.getThumbnailOffset());
        if (picture == null)
        {
            return false;
        }
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(file);
            if (!picture.compress(Bitmap.CompressFormat.JPEG, 90, out))
            {
                throw new IOException("Bitmap compression failed");
            }
        }
        catch (IOException e)
        {
            DebugLogger.logErrorWithThrowable(ThumbnailUpdater.class, e, "Thumbnail %s not written", path);
            return false;
        }
        finally
        {
            Checks.closeQuietly(out);
            if (picture != bitmap)
            {
                picture.recycle();
            }
        }
        context.getContentResolver().notifyChange(recording.getContentUri(), null);
        return true;
    }

    private static Bitmap frameOf(String videoPath, long offsetMs)
    {
        if (videoPath == null || !new File(videoPath).exists())
        {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime(offsetMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        }
        catch (RuntimeException e)
        {
            return null;
        }
        finally
        {
            try
            {
                retriever.release();
            }
            catch (IOException | RuntimeException ignored)
            {
            }
        }
    }

    private ThumbnailUpdater()
    {
    }
}
