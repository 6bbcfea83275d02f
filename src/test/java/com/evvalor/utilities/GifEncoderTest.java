/*
 * Encodes four 160×120 frames, three with two-colour halves and one of random pixels, into an
 * in-memory GIF with GifEncoder. It then checks the raw header and trailer bytes and decodes the
 * result with the JDK's ImageIO GIF reader. The checks cover the frame count, size, colours
 * sampled from each half (within a small tolerance, since the encoder reduces colours to a
 * palette) and the delay stored in the first frame's metadata.
 */
package com.evvalor.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
public class GifEncoderTest {

    private static Bitmap frame(int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                // The values cycle through 0 to 4 and are added to the whole ARGB int, so only the
                // lowest byte (blue) changes; the left half then holds several near-identical
                // colours for the palette step to merge.
                int noise = (x * 7 + y * 13) % 5;
                bitmap.setPixel(x, y, x < 80 ? left + noise : right);
            }
        }
        return bitmap;
    }

    /** Random pixels fill the 4096-entry LZW table several times over. */
    private static Bitmap noise() {
        // A fixed seed gives the same noise frame on every run.
        java.util.Random random = new java.util.Random(1);
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                // nextInt returns 0 up to 0xfffffe, and OR-ing in 0xff000000 makes every pixel
                // fully opaque.
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        return bitmap;
    }

    @Test
    public void framesDecodeWithTheirSizeCountAndColours() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        // The delay is given in milliseconds, while GIF stores hundredths of a second: 68 ms is
        // 6.8, and the expected "7" below means the encoder rounds to the nearest value rather
        // than cutting to 6.
        encoder.setDelay(68);
        encoder.setRepeat(0);
        assertTrue(encoder.start(out));
        assertTrue(encoder.addFrame(frame(Color.RED, Color.BLUE)));
        assertTrue(encoder.addFrame(frame(Color.GREEN, Color.WHITE)));
        assertTrue(encoder.addFrame(noise()));
        assertTrue(encoder.addFrame(frame(Color.BLACK, Color.YELLOW)));
        assertTrue(encoder.finish());

        byte[] gif = out.toByteArray();
        assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
        // 0x3b is the GIF trailer byte, so the stream has to end with it after finish().
        assertEquals(0x3b, gif[gif.length - 1]);

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(gif))) {
            reader.setInput(in);
            // Passing true makes the reader scan the whole stream to count frames, which checks
            // every frame is well-formed enough to be found.
            assertEquals(4, reader.getNumImages(true));
            BufferedImage second = reader.read(1);
            assertEquals(160, second.getWidth());
            assertEquals(120, second.getHeight());
            assertNear(0x00ff00, second.getRGB(10, 60));
            assertNear(0xffffff, second.getRGB(150, 60));
            // The noise frame is decoded in full before the frame after it, so the check on the
            // fourth frame shows decoding still works after a frame that overflowed the code
            // table.
            reader.read(2);
            BufferedImage fourth = reader.read(3);
            assertNear(0xffff00, fourth.getRGB(120, 5));
            IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
            // Only the first frame's delay is checked, under the JDK's standard GIF image metadata
            // format.
            assertEquals("7", control.getAttribute("delayTime"));
        } finally {
            reader.dispose();
        }
    }

    private static void assertNear(int expected, int argb) {
        // Shifts 0, 8 and 16 compare blue, green and red, and alpha is ignored; each channel may
        // be off by up to 12, so expected 0x00ff00 against 0x03fe04 passes with differences 3, 1
        // and 4.
        for (int shift = 0; shift <= 16; shift += 8) {
            int e = (expected >> shift) & 0xff;
            int a = (argb >> shift) & 0xff;
            assertTrue(String.format("%06x vs %06x", expected, argb & 0xffffff), Math.abs(e - a) <= 12);
        }
    }
}
