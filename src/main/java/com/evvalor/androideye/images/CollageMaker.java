/*
 * Reads a video's duration, size and rotation, fits a cell of at most 640 pixels to the video's
 * displayed shape, grabs four frames spread evenly over the video, and draws them onto a black 2x2
 * grid with gaps before writing it as a JPEG at quality 90. makeAndShow runs make on an I/O thread
 * and returns to the main thread. On success, show adds the file to the media store and opens
 * ImageViewer on it. On failure the error is logged and a toast is shown.
 */
package com.evvalor.androideye.images;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.evvalor.android.androidmedia.MediaScannerUtils;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.AspectFitCenterer;
import com.evvalor.utilities.BitmapUtils;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A collage: frames taken evenly across a video, laid out in a grid on one JPEG image in the
 * app's pictures folder, then shown in the image viewer, from where it can be shared or deleted.
 */
public class CollageMaker
{
    static final int COLUMNS = 2;
    static final int ROWS = 2;
    /** The longer side of one cell; the cells take the video's shape. */
    static final int CELL_SIZE = 640;
    /**
     * Black border in pixels between the cells and around the outer edge.
     */
    private static final int GAP = 4;

    /**
     * Makes the collage of the video in the background into output and opens it in the viewer.
     */
    public static Subscription makeAndShow(final Activity activity, final String videoPath, final File output)
    {
        final Context context = activity.getApplicationContext();
        // Unsubscribing the returned Subscription stops the result from reaching show or the error
        // toast.
        return Observable.fromCallable(() -> make(videoPath, output))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(file -> show(activity, file),
                       e ->
                       {
                           DebugLogger.logErrorWithThrowable(CollageMaker.class, e, "Collage of %s failed", videoPath);
                           ToastUtils.showShortResource(context, R.string.collage_failed);
                       });
    }

    /**
     * Writes the collage of the video at videoPath to output.
     */
    public static File make(String videoPath, File output) throws IOException
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap collage = null;
        try
        {
            retriever.setDataSource(videoPath);
            // Duration is in milliseconds; parse turns absent or non-numeric metadata into 0, and
            // with a zero duration every frame is requested at time 0.
            long durationMs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // A rotation of 90 or 270 degrees means the stored frames are shown sideways, so width
            // and height swap to the shape seen on screen.
            if (parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)) % 180 != 0)
            {
                int swap = width;
                width = height;
                height = swap;
            }
            // A file with no video track has no width or height metadata; both parse to 0, and the
            // file is rejected here.
            if (width <= 0 || height <= 0)
            {
                throw new IOException("Not a video: " + videoPath);
            }

            Rect cell = AspectFitCenterer.computeFitRect(CELL_SIZE, CELL_SIZE, width, height);
            int cellWidth = cell.width();
            int cellHeight = cell.height();
            // Cells plus three gaps each way: 640x360 cells give a 1292x732 bitmap, that is
            // 2*640+3*4 by 2*360+3*4.
            collage = Bitmap.createBitmap(COLUMNS * cellWidth + (COLUMNS + 1) * GAP,
                                          ROWS * cellHeight + (ROWS + 1) * GAP, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(collage);
            canvas.drawColor(Color.BLACK);

            int count = COLUMNS * ROWS;
            for (int i = 0; i < count; i++)
            {
                // The frames sit in the middle of equal parts of the video: 1/8, 3/8, 5/8 and 7/8.
                long timeUs = durationMs * 1000L * (2 * i + 1) / (2 * count);
                // Time is in microseconds and is multiplied before the division to keep precision:
                // for a 10 s video and i = 2 it is 10000*1000*5/8 = 6,250,000. CLOSEST_SYNC
                // returns the nearest key frame, so a frame may lie a little off that time.
                Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // A frame that can't be read leaves its cell black; the collage is still written.
                if (frame == null)
                {
                    continue;
                }
                // Cells fill row by row: i = 3 goes to column 1, row 1, at left = 4 + (cellWidth +
                // 4) and top = 4 + (cellHeight + 4).
                int left = GAP + (i % COLUMNS) * (cellWidth + GAP);
                int top = GAP + (i / COLUMNS) * (cellHeight + GAP);
                canvas.drawBitmap(frame, null, new Rect(left, top, left + cellWidth, top + cellHeight), null);
                // Each frame is recycled as soon as it is drawn, so at most one frame bitmap is
                // held beside the collage.
                frame.recycle();
            }

            FileOutputStream out = new FileOutputStream(output);
            try
            {
                collage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            finally
            {
                // The stream is closed even when compress throws.
                Checks.closeQuietly(out);
            }
            return output;
        }
        catch (RuntimeException e)
        {
            // The retriever signals bad input with unchecked exceptions, such as
            // IllegalArgumentException from setDataSource; wrapping them means callers handle only
            // IOException.
            throw new IOException("Collage of " + videoPath + " failed", e);
        }
        finally
        {
            // Runs on success and on failure, including a failure before the collage bitmap was
            // created.
            BitmapUtils.recycleAll(collage);
            try
            {
                // Release errors are swallowed so they can't replace the returned file or the
                // exception already being thrown.
                retriever.release();
            }
            catch (IOException | RuntimeException ignored)
            {
            }
        }
    }

    /**
     * Null, blank or non-integer text, such as "12.5", all give 0; surrounding whitespace is
     * trimmed first.
     */
    private static long parse(String value)
    {
        try
        {
            return value == null ? 0 : Long.parseLong(value.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Lists the image in the media store and opens it in the app's image viewer.
     */
    static void show(Activity activity, File file)
    {
        // Both the media scan and the viewer get the file's file: URI, typed as image/jpeg.
        Uri uri = Uri.fromFile(file);
        MediaScannerUtils.scanFile(activity, uri, "image/jpeg");
        Intent intent = new Intent(activity, ImageViewer.class);
        intent.setDataAndType(uri, "image/jpeg");
        activity.startActivity(intent);
    }

    /**
     * Only static members; never instantiated.
     */
    private CollageMaker()
    {
    }
}
