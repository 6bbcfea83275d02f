package com.evvalor.android.androidmedia;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.Surface;

import com.evvalor.utilities.DebugLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Decodes the video track of a source with MediaCodec and renders the frame for a given time,
 * in milliseconds, into a Surface. The presentation time of each rendered frame, in
 * microseconds, is published on the timestamp subject.
 */
public class MediaCodecRenderer {

    /**
     * Maps a frame time of one timeline onto a frame time of the source, both in milliseconds.
     */
    public interface FrameMapper {
        int mapFrame(int frame);
    }

    private static final long TIMEOUT_US = 10000;
    /** Frames ahead of the current one by less than this are reached by decoding on. */
    private static final long DECODE_AHEAD_US = TimeUnit.SECONDS.toMicros(1);
    /** Gives up on a frame after this many empty polls of the decoder. */
    private static final int MAX_EMPTY_POLLS = 200;

    private final MediaExtractor extractor = new MediaExtractor();
    private final MediaCodec decoder;
    private final BehaviorSubject<Long> timestampSubject = BehaviorSubject.create();
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private final long durationUs;
    private final long firstFrameUs;
    private final long lastFrameUs;
    private long renderedUs = -1;
    private boolean inputDone;
    private boolean released;

    /**
     * Opens the source's first video track and renders the frame at startPosition. An unreadable
     * source throws IllegalArgumentException.
     */
    public MediaCodecRenderer(Context context, Uri source, Surface surface, int startPosition) {
        try {
            extractor.setDataSource(context, source, null);
            int track = findVideoTrack(extractor);
            if (track < 0) {
                extractor.release();
                throw new IllegalArgumentException("No video track in " + source);
            }
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;

            firstFrameUs = Math.max(0, extractor.getSampleTime());
            lastFrameUs = findLastSampleTime(extractor, durationUs, firstFrameUs);
            extractor.seekTo(firstFrameUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, surface, null, 0);
            decoder.start();
        } catch (IOException e) {
            extractor.release();
            throw new IllegalArgumentException("Can't decode " + source, e);
        }
        seek(startPosition);
    }

    /** Presentation times, in microseconds, of the frames as they are rendered. */
    public Observable<Long> getTimestampSubject() {
        return timestampSubject;
    }

    /** Milliseconds. */
    public int getDuration() {
        return (int) TimeUnit.MICROSECONDS.toMillis(durationUs);
    }

    /** Time of the first frame in milliseconds. */
    public int getFirstFrame() {
        return (int) TimeUnit.MICROSECONDS.toMillis(firstFrameUs);
    }

    /** Time of the last frame in milliseconds. */
    public int getLastFrame() {
        return (int) TimeUnit.MICROSECONDS.toMillis(lastFrameUs);
    }

    /**
     * Moves to the frame at the given millisecond as playback does: a frame shortly ahead is
     * reached by decoding on, anything else by seeking.
     */
    public synchronized void setPosition(int millis) {
        long targetUs = Math.min(lastFrameUs, TimeUnit.MILLISECONDS.toMicros(millis));
        if (renderedUs >= 0 && targetUs > renderedUs && targetUs - renderedUs < DECODE_AHEAD_US) {
            decodeTo(targetUs);
        } else if (targetUs != renderedUs) {
            seek(millis);
        }
    }

    /**
     * Renders the first frame at or after the given millisecond (the last frame for times past
     * the end). False when no frame could be rendered.
     */
    public synchronized boolean seek(int millis) {
        if (released) {
            return false;
        }
        long targetUs = Math.max(firstFrameUs, Math.min(lastFrameUs, TimeUnit.MILLISECONDS.toMicros(millis)));
        extractor.seekTo(targetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        decoder.flush();
        inputDone = false;
        renderedUs = -1;
        return decodeTo(targetUs);
    }

    public synchronized void release() {
        if (!released) {
            released = true;
            try {
                decoder.stop();
            } catch (IllegalStateException e) {
                DebugLogger.logErrorWithThrowable(this, e, "Decoder already stopped");
            }
            decoder.release();
            extractor.release();
            timestampSubject.onCompleted();
        }
    }

    /**
     * Feeds samples and drops decoded frames until one at or after targetUs comes out, which is
     * rendered. The end of the stream renders the last frame.
     */
    private boolean decodeTo(long targetUs) {
        if (released) {
            return false;
        }
        int emptyPolls = 0;
        while (emptyPolls < MAX_EMPTY_POLLS) {
            if (!inputDone) {
                int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inputIndex >= 0) {
                    ByteBuffer input = decoder.getInputBuffer(inputIndex);
                    int size = extractor.readSampleData(input, 0);
                    if (size < 0) {
                        decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(inputIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }

            int outputIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outputIndex < 0) {
                emptyPolls++;
                continue;
            }
            emptyPolls = 0;
            boolean endOfStream = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            boolean render = info.size > 0 && (info.presentationTimeUs >= targetUs || info.presentationTimeUs >= lastFrameUs);
            decoder.releaseOutputBuffer(outputIndex, render);
            if (render) {
                renderedUs = info.presentationTimeUs;
                timestampSubject.onNext(renderedUs);
                return true;
            }
            if (endOfStream) {
                return false;
            }
        }
        DebugLogger.logWarning(this, "No frame decoded for %d us", targetUs);
        return false;
    }

    private static int findVideoTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Walks the samples of the last sync point before the end to find the latest time.
     */
    private static long findLastSampleTime(MediaExtractor extractor, long durationUs, long firstUs) {
        extractor.seekTo(durationUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        long last = firstUs;
        long time;
        while ((time = extractor.getSampleTime()) >= 0) {
            last = Math.max(last, time);
            if (!extractor.advance()) {
                break;
            }
        }
        return last;
    }
}
