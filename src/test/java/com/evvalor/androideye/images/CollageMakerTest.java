/*
 * Builds a fake 8 s, 1280x720 video in Robolectric's metadata retriever, whose frames at 1, 3, 5
 * and 7 s are solid red, green, blue and yellow. CollageMaker.make writes a JPEG grid from it, and
 * the test decodes the JPEG to check its size and the colour of each cell. CollageMaker.show must
 * then start ImageViewer on the file as image/jpeg. Native graphics mode gives bitmaps real pixels
 * for eraseColor, JPEG encoding and decoding.
 */
package com.evvalor.androideye.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageMakerTest {

    private static Bitmap solid(int color) {
        // 128x72 has the same 16:9 shape as the 1280x720 video.
        Bitmap bitmap = Bitmap.createBitmap(128, 72, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void fourFramesSpreadOverTheVideoFillAGridThatOpensInTheViewer() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String video = new File(dir, "serve.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // The middles of the video's quarters: 1, 3, 5 and 7 seconds.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            // Frame times are in microseconds: i from 0 to 3 gives 1000000, 3000000, 5000000 and
            // 7000000.
            ShadowMediaMetadataRetriever.addFrame(video, (2 * i + 1) * 1000000L, solid(colors[i]));
        }

        File collage = CollageMaker.make(video, new File(dir, "collage-1.jpg"));

        byte[] jpeg = java.nio.file.Files.readAllBytes(collage.toPath());
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Two 640x360 cells a row, two rows, with 4 px gaps around them.
        assertEquals(2 * 640 + 3 * 4, image.getWidth());
        assertEquals(2 * 360 + 3 * 4, image.getHeight());
        // The samples sit near the cell centres: the second column starts at x 648 and the second
        // row at y 368, so x 320 and 960 and y 180 and 550 each land well inside one cell.
        assertNear(Color.RED, image.getPixel(320, 180));
        assertNear(Color.GREEN, image.getPixel(960, 180));
        assertNear(Color.BLUE, image.getPixel(320, 550));
        assertNear(Color.YELLOW, image.getPixel(960, 550));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CollageMaker.show(activity, collage);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), view.getComponent().getClassName());
        // The viewer gets the plain file Uri together with the JPEG type.
        assertEquals(Uri.fromFile(collage), view.getData());
        assertEquals("image/jpeg", view.getType());
    }

    private static void assertNear(int expected, int actual) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) separately, allowing 24 of
        // 255 each for JPEG loss; alpha is not checked.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(String.format("%06x vs %06x", expected & 0xffffff, actual & 0xffffff),
                       Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) <= 24);
        }
    }
}
