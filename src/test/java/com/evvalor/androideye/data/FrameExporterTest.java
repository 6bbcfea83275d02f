/*
 * Checks that FrameExporter writes a video's frame to a PNG at the given path and scales it down.
 * A 1920 by 1080 frame is registered with Robolectric's retriever, and the size of the result is
 * decoded without loading its pixels.
 */
package com.evvalor.androideye.data;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FrameExporterTest {

    @Test
    public void theVideosFrameIsWrittenAsAPngFittedInto640() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String video = new File(dir, "clip.mp4").getPath();
        String png = new File(dir, "clip.png").getPath();
        // The host's retriever serves the no-argument frame under time 1.
        ShadowMediaMetadataRetriever.addFrame(video, new HashMap<String, String>(), 1,
                                              Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));

        // compute returns the path of the PNG it wrote.
        assertEquals(png, new FrameExporter(video, png).compute());

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png, bounds);
        assertEquals(640, bounds.outWidth);
        // Fitting 1920 by 1080 into a width of 640 keeps the 16:9 ratio, so the height is 1080 ×
        // 640 / 1920 = 360.
        assertEquals(360, bounds.outHeight);
    }
}
