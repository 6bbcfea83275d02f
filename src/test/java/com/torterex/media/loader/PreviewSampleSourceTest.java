/*
 * Feeds PreviewSampleSource one buffer holding the same H.264 access unit twice, then reads it
 * back through the ExoPlayer SampleSource interface. The helpers build the access unit by hand.
 * Bits writes SPS fields bit by bit, including Exp-Golomb codes, and accessUnit wraps the SPS and
 * a slice in Annex B start codes. Each test expects a format read first, carrying the SPS picture
 * size, then a sample covering the whole first access unit at its 1000 us time.
 */
package com.torterex.media.loader;

import static org.junit.Assert.assertEquals;

import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.torterex.media.util.CopyDescriptor;
import com.torterex.media.util.Segment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Demuxed H.264 pieces become whole samples, with the picture size read from the SPS. */
@RunWith(RobolectricTestRunner.class)
public class PreviewSampleSourceTest {

    @Test
    public void piecesBecomeSamplesWithTheFormatOfTheSps() {
        byte[] frame = accessUnit();
        PreviewSampleSource source = twoFrames(frame, false);

        MediaFormatHolder format = new MediaFormatHolder();
        SampleHolder sample = new SampleHolder(SampleHolder.BUFFER_REPLACEMENT_MODE_NORMAL);
        // Gives the holder a data buffer large enough for the access unit before readData copies
        // into it.
        sample.ensureSpaceForWrite(4096);
        // The first read on track 0 reports the format rather than a sample; width and height come
        // from the SPS macroblock counts.
        assertEquals(SampleSource.FORMAT_READ, source.readData(0, 0, format, sample));
        assertEquals(1280, format.format.width);
        assertEquals(720, format.format.height);
        // The sample is the entire first copy of the frame, SPS included, so its size equals
        // frame.length.
        assertEquals(SampleSource.SAMPLE_READ, source.readData(0, 0, format, sample));
        assertEquals(1000, sample.timeUs);
        assertEquals(frame.length, sample.size);
    }

    @Test
    public void withMultipleSlicesTheFirstSampleIsKept() {
        byte[] frame = accessUnit();
        PreviewSampleSource source = twoFrames(frame, true);

        MediaFormatHolder format = new MediaFormatHolder();
        SampleHolder sample = new SampleHolder(SampleHolder.BUFFER_REPLACEMENT_MODE_NORMAL);
        sample.ensureSpaceForWrite(4096);
        assertEquals(SampleSource.FORMAT_READ, source.readData(0, 0, format, sample));
        // Enabling multiple VCL slices leaves the first sample unchanged, with the same time and
        // the same full length.
        assertEquals(SampleSource.SAMPLE_READ, source.readData(0, 0, format, sample));
        assertEquals(1000, sample.timeUs);
        assertEquals(frame.length, sample.size);
    }

    /** A source given the frame twice, at 1000 and 34000 us. */
    private static PreviewSampleSource twoFrames(byte[] frame, boolean multipleSlices) {
        ByteBuffer download = ByteBuffer.allocate(2 * frame.length);
        // Both copies sit back to back, so the second starts at offset frame.length, where the
        // second write points.
        download.put(frame).put(frame);
        Segment[] buffers = {new Segment(0, download)};
        PreviewSampleSource source = new PreviewSampleSource.Builder(buffers, 4, 0)
                .setMultipleVclSlicesEnabled(multipleSlices).build();
        source.prepare(0);

        source.write(new CopyDescriptor(0, 0, frame.length, true, 1000));
        // the next start indicator completes the first sample
        source.write(new CopyDescriptor(0, frame.length, frame.length, true, 34000));
        return source;
    }

    /** An SPS for 1280x720 (baseline, 80x45 macroblocks) and a slice, in Annex B. */
    private static byte[] accessUnit() {
        Bits sps = new Bits();
        // Width and height are coded as macroblock counts minus one: ue(79) gives 80 × 16 = 1280
        // and ue(44) gives 45 × 16 = 720. The height counts whole macroblocks because the
        // frame-only flag written after them is 1.
        sps.u(8, 66).u(8, 0xC0).u(8, 31).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                .ue(79).ue(44).u(1, 1).u(1, 1).u(1, 0).u(1, 0).u(1, 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Annex B start code 00 00 00 01, then NAL header 0x67, which is type 7, an SPS.
        out.write(new byte[]{0, 0, 0, 1, 0x67}, 0, 5);
        byte[] spsBytes = sps.bytes();
        out.write(spsBytes, 0, spsBytes.length);
        // Another start code, then 0x65, NAL type 5, an IDR slice, followed by its slice bytes.
        out.write(new byte[]{0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21}, 0, 8);
        return out.toByteArray();
    }

    private static final class Bits {
        /**
         * Holds the bits as '0' and '1' characters until bytes() packs them.
         */
        private final StringBuilder bits = new StringBuilder();

        /**
         * Appends the low count bits of value, most significant first; u(8, 66) writes 01000010.
         */
        Bits u(int count, int value) {
            for (int i = count - 1; i >= 0; i--) {
                bits.append((value >> i) & 1);
            }
            return this;
        }

        Bits ue(int value) {
            // Exp-Golomb: for ue(2), value + 1 = 3 is "11" of length 2, so one zero and then 11
            // give 011; ue(0) is the single bit 1.
            int length = Integer.toBinaryString(value + 1).length();
            return u(length - 1, 0).u(length, value + 1);
        }

        byte[] bytes() {
            // Pads the tail with zero bits up to a whole byte.
            while (bits.length() % 8 != 0) {
                bits.append('0');
            }
            byte[] out = new byte[bits.length() / 8];
            for (int i = 0; i < out.length; i++) {
                // Parses each 8-character group as base 2; the byte cast maps values above 127 to
                // negative bytes with the same bits.
                out[i] = (byte) Integer.parseInt(bits.substring(8 * i, 8 * i + 8), 2);
            }
            return out;
        }
    }
}
