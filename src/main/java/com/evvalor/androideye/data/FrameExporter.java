/*
 * Writes one still frame of a video to a PNG file as a background task. compute opens the video
 * with MediaMetadataRetriever and takes a frame. It scales the frame into a box of targetSize by
 * targetSize pixels, writes it as PNG to outputPath and returns that path. When setUseGoPro(true)
 * was called before the task runs, on API 21 or later the frame read happens while the process is
 * bound to the Wi-Fi network.
 */
package com.evvalor.androideye.data;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.evvalor.android.gopro.ProcessNetworkBinder;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.utilities.AspectFitCenterer;
import com.evvalor.utilities.BitmapUtils;
import com.evvalor.utilities.task.BackgroundTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Background job that produces a PNG file frame from a video file.
 */
public class FrameExporter extends BackgroundTask<Void, Void, String> {
    private String videoPath;
    private String outputPath;
    /**
     * Fixed box edge in pixels for the scaled frame; no setter changes it, so both output
     * dimensions come from fitting the frame into 640 by 640.
     */
    private int targetSize = 640;
    /**
     * Defaults to false, so no network binding happens unless setUseGoPro is called before compute
     * runs.
     */
    private boolean useGoPro;

    /**
     * @param videoPath - Filename for the video from which to produce a frame
     * @param outputPath - Filename for the PNG file that is produced.
     */
    public FrameExporter(String videoPath, String outputPath) {
        this.videoPath = videoPath;
        this.outputPath = outputPath;
    }

    public void setUseGoPro(boolean useGoPro) {
        this.useGoPro = useGoPro;
    }

    @Override
    protected String compute(Void... noargs) throws IOException {
        ProcessNetworkBinder binder = null;
        // The binder is created only under this exact condition.
        if (useGoPro && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            binder = new ProcessNetworkBinder(AndroidEyeApplication.getInstance());
            binder.bindToWifiNetwork();
        }
        MediaMetadataRetriever meta = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            meta.setDataSource(videoPath, new HashMap<String, String>());
            frame = meta.getFrameAtTime();
        } finally {
            // This repeats the bind condition, so binder is non-null whenever unbindNetwork runs,
            // even if setDataSource throws.
            if (useGoPro && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                binder.unbindNetwork();
            }
            meta.release();
        }
        Rect scaledSize = AspectFitCenterer.computeFitRect(targetSize, targetSize, frame.getWidth(),
                frame.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(frame, scaledSize.width(), scaledSize.height(), true);
        FileOutputStream out = new FileOutputStream(outputPath);
        try {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closing in finally releases the file handle even when compress throws.
            out.close();
        }
        BitmapUtils.recycleAll(new Bitmap[]{frame, scaled});
        return outputPath;
    }
}
