package com.evvalor.android.androidmedia;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Feeds the AAC audio of a file into a muxer next to the video being encoded, keeping the two
 * interleaved by time. Audio in another format is refused, and so is a missing file.
 */
public class AudioTranscoder {
    private static final String AAC = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int BUFFER_SIZE = 256 * 1024;

    private final MediaExtractor extractor = new MediaExtractor();
    private final MediaFormat format;
    private final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private boolean finished;

    /**
     * Throws IllegalArgumentException when the file is missing or holds no AAC audio.
     */
    public AudioTranscoder(Context context, String audioPath) {
        if (audioPath == null || !new File(audioPath).isFile()) {
            throw new IllegalArgumentException("No audio file: " + audioPath);
        }
        try {
            extractor.setDataSource(audioPath);
        } catch (IOException e) {
            extractor.release();
            throw new IllegalArgumentException("Can't read " + audioPath, e);
        }
        MediaFormat found = null;
        for (int i = 0; i < extractor.getTrackCount() && found == null; i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            if (AAC.equals(trackFormat.getString(MediaFormat.KEY_MIME))) {
                extractor.selectTrack(i);
                found = trackFormat;
            }
        }
        if (found == null) {
            extractor.release();
            throw new IllegalArgumentException("No AAC audio in " + audioPath);
        }
        format = found;
    }

    /** The audio track's format, for MediaMuxer.addTrack. */
    public MediaFormat getFormat() {
        return format;
    }

    /**
     * Writes the samples up to and including untilUs (microseconds) to the muxer's track.
     */
    public void writeSamples(MediaMuxer muxer, int track, long untilUs) {
        while (!finished) {
            long time = extractor.getSampleTime();
            if (time < 0) {
                finished = true;
                break;
            }
            if (time > untilUs) {
                break;
            }
            info.offset = 0;
            info.size = extractor.readSampleData(buffer, 0);
            info.presentationTimeUs = time;
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            if (info.size > 0) {
                muxer.writeSampleData(track, buffer, info);
            }
            extractor.advance();
        }
    }

    public void release() {
        extractor.release();
    }
}
