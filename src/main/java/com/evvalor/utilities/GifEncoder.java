package com.evvalor.utilities;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF89a, one frame per {@link #addFrame(Bitmap)}. Each frame gets its own
 * 256-colour table, made by {@link ColorQuantizer}, and LZW-compressed pixel data.
 *
 * <pre>
 * GifEncoder encoder = new GifEncoder();
 * encoder.setDelay(68);   // ms per frame
 * encoder.setRepeat(0);   // loop for ever
 * encoder.start(out);
 * encoder.addFrame(bitmap); ...
 * encoder.finish();       // the stream stays open
 * </pre>
 */
public class GifEncoder
{
    /**
     * Quantizer sample factor: 1 reads every pixel, 10 every tenth, which is fast and good enough.
     */
    private static final int SAMPLE_FACTOR = 10;

    private OutputStream out;
    private boolean started;
    private boolean firstFrame = true;
    private int width;
    private int height;
    /** Frame delay in hundredths of a second. */
    private int delay;
    /** -1 plays once, 0 loops for ever, n loops n times. */
    private int repeat = -1;

    /**
     * @param ms Time each frame is shown, in milliseconds; GIF keeps hundredths, so 68 becomes 7.
     */
    public void setDelay(int ms)
    {
        delay = Math.round(ms / 10.0f);
    }

    /**
     * @param count 0 loops for ever, a positive count plays that many extra times, -1 plays once.
     */
    public void setRepeat(int count)
    {
        repeat = count;
    }

    /**
     * Starts the file on the given stream. The size is taken from the first frame.
     *
     * @return false if the header can't be written.
     */
    public boolean start(OutputStream os)
    {
        if (os == null)
        {
            return false;
        }
        out = os;
        firstFrame = true;
        try
        {
            writeString("GIF89a");
            started = true;
        }
        catch (IOException e)
        {
            started = false;
        }
        return started;
    }

    /**
     * Adds one frame. Frames after the first are drawn at the first frame's size, from the top left.
     *
     * @return false if not started, the frame is null or writing fails.
     */
    public boolean addFrame(Bitmap frame)
    {
        if (!started || frame == null)
        {
            return false;
        }
        try
        {
            if (firstFrame)
            {
                width = frame.getWidth();
                height = frame.getHeight();
                writeLogicalScreenDescriptor();
                if (repeat >= 0)
                {
                    writeNetscapeLoop();
                }
            }
            int frameWidth = Math.min(frame.getWidth(), width);
            int frameHeight = Math.min(frame.getHeight(), height);

            byte[] rgb = rgbPixels(frame, frameWidth, frameHeight);
            ColorQuantizer quantizer = new ColorQuantizer(rgb, rgb.length, SAMPLE_FACTOR);
            // The colour map keeps the byte order of the input, so it is already r, g, b.
            byte[] colorTable = quantizer.quantize();
            byte[] indexed = new byte[frameWidth * frameHeight];
            for (int i = 0, p = 0; i < indexed.length; i++)
            {
                indexed[i] = (byte) quantizer.searchNearest(rgb[p++] & 0xFF, rgb[p++] & 0xFF, rgb[p++] & 0xFF);
            }

            writeGraphicControlExtension();
            writeImageDescriptor(frameWidth, frameHeight);
            out.write(colorTable, 0, colorTable.length);
            new LzwWriter(out, 8).write(indexed);
            firstFrame = false;
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Writes the trailer and flushes. The stream is left open for its owner to close.
     *
     * @return false if not started or writing fails.
     */
    public boolean finish()
    {
        if (!started)
        {
            return false;
        }
        started = false;
        try
        {
            out.write(0x3b);
            out.flush();
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    private static byte[] rgbPixels(Bitmap frame, int w, int h)
    {
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] rgb = new byte[argb.length * 3];
        for (int i = 0, p = 0; i < argb.length; i++)
        {
            int c = argb[i];
            rgb[p++] = (byte) ((c >> 16) & 0xFF);
            rgb[p++] = (byte) ((c >> 8) & 0xFF);
            rgb[p++] = (byte) (c & 0xFF);
        }
        return rgb;
    }

    private void writeLogicalScreenDescriptor() throws IOException
    {
        writeShort(width);
        writeShort(height);
        // No global colour table (each frame has its own), 8 bits of colour resolution.
        out.write(0x70);
        out.write(0); // background colour index
        out.write(0); // square pixels
    }

    private void writeNetscapeLoop() throws IOException
    {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicControlExtension() throws IOException
    {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        // Disposal 1 (leave the frame in place), no user input, no transparency.
        out.write(1 << 2);
        writeShort(delay);
        out.write(0); // transparent colour index (unused)
        out.write(0);
    }

    private void writeImageDescriptor(int w, int h) throws IOException
    {
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(w);
        writeShort(h);
        // A local colour table of 2^(7+1) = 256 entries, not interlaced.
        out.write(0x80 | 7);
    }

    private void writeShort(int value) throws IOException
    {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException
    {
        for (int i = 0; i < s.length(); i++)
        {
            out.write((byte) s.charAt(i));
        }
    }

    /**
     * GIF's variable-length LZW: codes start one bit wider than the pixel size, grow up to 12 bits,
     * and the table is cleared when it holds 4096 entries. Codes are packed least significant bit
     * first into sub-blocks of at most 255 bytes.
     */
    private static class LzwWriter
    {
        private static final int MAX_BITS = 12;
        private static final int MAX_CODES = 1 << MAX_BITS;

        private final OutputStream out;
        private final int minCodeSize;
        private final int clearCode;
        private final int endCode;
        /** (prefix code << 8 | next byte) to code + 1; 0 is empty. */
        private final int[] table = new int[MAX_CODES << 8];
        private final int[] usedKeys = new int[MAX_CODES];
        private int usedCount;
        private int nextCode;
        private int codeSize;

        private final byte[] block = new byte[255];
        private int blockLength;
        private int bitBuffer;
        private int bitCount;

        LzwWriter(OutputStream out, int minCodeSize)
        {
            this.out = out;
            this.minCodeSize = minCodeSize;
            clearCode = 1 << minCodeSize;
            endCode = clearCode + 1;
        }

        void write(byte[] pixels) throws IOException
        {
            out.write(minCodeSize);
            resetTable();
            writeCode(clearCode);

            if (pixels.length > 0)
            {
                int prefix = pixels[0] & 0xFF;
                for (int i = 1; i < pixels.length; i++)
                {
                    int c = pixels[i] & 0xFF;
                    int key = (prefix << 8) | c;
                    int found = table[key];
                    if (found != 0)
                    {
                        prefix = found - 1;
                        continue;
                    }
                    writeCode(prefix);
                    if (nextCode < MAX_CODES)
                    {
                        table[key] = nextCode + 1;
                        usedKeys[usedCount++] = key;
                        nextCode++;
                    }
                    else
                    {
                        writeCode(clearCode);
                        resetTable();
                    }
                    prefix = c;
                }
                writeCode(prefix);
            }
            writeCode(endCode);
            flushBits();
            out.write(0); // block terminator
        }

        private void resetTable()
        {
            for (int i = 0; i < usedCount; i++)
            {
                table[usedKeys[i]] = 0;
            }
            usedCount = 0;
            nextCode = endCode + 1;
            codeSize = minCodeSize + 1;
        }

        /**
         * Writes the code at the current width, then widens the codes once the next code to be
         * given would not fit, as the decoder does after it adds the matching entry.
         */
        private void writeCode(int code) throws IOException
        {
            bitBuffer |= code << bitCount;
            bitCount += codeSize;
            while (bitCount >= 8)
            {
                writeByte(bitBuffer & 0xFF);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
            if (code != clearCode && nextCode >= (1 << codeSize) && codeSize < MAX_BITS)
            {
                codeSize++;
            }
        }

        private void flushBits() throws IOException
        {
            if (bitCount > 0)
            {
                writeByte(bitBuffer & 0xFF);
                bitBuffer = 0;
                bitCount = 0;
            }
            if (blockLength > 0)
            {
                out.write(blockLength);
                out.write(block, 0, blockLength);
                blockLength = 0;
            }
        }

        private void writeByte(int b) throws IOException
        {
            block[blockLength++] = (byte) b;
            if (blockLength == 255)
            {
                out.write(255);
                out.write(block, 0, 255);
                blockLength = 0;
            }
        }
    }
}
