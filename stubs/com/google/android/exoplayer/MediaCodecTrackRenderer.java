/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

import java.nio.ByteBuffer;

/**
 * Renders the samples of one track of a SampleSource. This stand-in runs no decoder: each sample
 * read from the source is handed to processOutputBuffer as the output buffer it would decode to
 * (same presentation time, size and flags, with a null codec), so the subclasses' timing and
 * frame-selection logic runs as it would on a device.
 */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    /** Tells of decoder events. */
    public interface EventListener {
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }

    /** Thrown when a decoder cannot be set up. */
    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final boolean secureDecoderRequired;
        public final String decoderName;
        public final String diagnosticInfo;

        public DecoderInitializationException(MediaFormat format, Throwable cause, boolean secureDecoderRequired,
                                              String decoderName) {
            super("Decoder init failed: " + decoderName + ", " + format, cause);
            this.mimeType = format.mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
            this.diagnosticInfo = cause == null ? null : cause.getMessage();
        }
    }

    private static final int INPUT_BUFFER_SIZE = 1 << 20;

    protected final Handler eventHandler;
    private final SampleSource.SampleSourceReader source;
    private final MediaCodecSelector mediaCodecSelector;
    private final EventListener eventListener;
    private final MediaFormatHolder formatHolder = new MediaFormatHolder();
    private final SampleHolder sampleHolder = new SampleHolder(SampleHolder.BUFFER_REPLACEMENT_MODE_NORMAL);
    private int track = -1;
    private MediaFormat format;
    private boolean inputEnded;
    private boolean pendingOutput;
    private final MediaCodec.BufferInfo outputInfo = new MediaCodec.BufferInfo();
    private ByteBuffer outputBuffer;
    private boolean decoderInitialized;

    public MediaCodecTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
                                   Handler eventHandler, EventListener eventListener) {
        this.source = source.register();
        this.mediaCodecSelector = mediaCodecSelector;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        // Stands in for a decoder input buffer.
        sampleHolder.ensureSpaceForWrite(INPUT_BUFFER_SIZE);
    }

    @Override
    protected boolean doPrepare(long positionUs) throws ExoPlaybackException {
        return source.prepare(positionUs);
    }

    @Override
    protected int getTrackCount() {
        return source.getTrackCount();
    }

    @Override
    protected MediaFormat getFormat(int track) {
        return source.getFormat(track);
    }

    @Override
    protected void onEnabled(int track, long positionUs, boolean joining) throws ExoPlaybackException {
        this.track = track;
        source.enable(track, positionUs);
        inputEnded = false;
        pendingOutput = false;
    }

    @Override
    protected void onDisabled() throws ExoPlaybackException {
        source.disable(track);
        format = null;
        pendingOutput = false;
    }

    @Override
    protected void onReleased() {
        source.release();
    }

    @Override
    protected void seekTo(long positionUs) throws ExoPlaybackException {
        source.seekToUs(positionUs);
        inputEnded = false;
        pendingOutput = false;
    }

    @Override
    protected void doSomeWork(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        try {
            source.maybeThrowError();
        } catch (java.io.IOException e) {
            throw new ExoPlaybackException(e);
        }
        source.continueBuffering(track, positionUs);
        for (int i = 0; i < 8; i++) {
            if (pendingOutput) {
                // Samples more than 30 ms behind the position are passed as skipped. ExoPlayer
                // instead marks as skipped the decode-only samples that come before a seek target.
                boolean skip = outputInfo.presentationTimeUs < positionUs - 30000;
                if (!processOutputBuffer(positionUs, elapsedRealtimeUs, null, outputBuffer, outputInfo, 0, skip)) {
                    return;
                }
                pendingOutput = false;
            }
            if (inputEnded || !readInput(positionUs)) {
                return;
            }
        }
    }

    private boolean readInput(long positionUs) throws ExoPlaybackException {
        sampleHolder.clearData();
        int result = source.readData(track, positionUs, formatHolder, sampleHolder);
        if (result == SampleSource.FORMAT_READ) {
            MediaFormat oldFormat = format;
            onInputFormatChanged(formatHolder);
            if (oldFormat != null && format != null && !canReconfigureCodec(null, false, oldFormat, format)) {
                decoderInitialized = false;
            }
            maybeInitDecoder();
            return true;
        } else if (result == SampleSource.SAMPLE_READ) {
            if (format == null) {
                return true;
            }
            outputInfo.set(0, sampleHolder.size, sampleHolder.timeUs, sampleHolder.flags);
            outputBuffer = sampleHolder.data;
            pendingOutput = true;
            return true;
        } else if (result == SampleSource.END_OF_STREAM) {
            inputEnded = true;
        }
        return false;
    }

    private void maybeInitDecoder() {
        if (decoderInitialized || format == null) {
            return;
        }
        decoderInitialized = true;
        // No decoder is created. A null decoder name raises no DecoderInitializationException,
        // although ExoPlayer fails playback when no decoder can be found, and the reported
        // initialization duration is always 0.
        final String decoderName = mediaCodecSelector == null ? null : mediaCodecSelector.getDecoderName(format.mimeType);
        if (eventHandler != null && eventListener != null) {
            final long now = android.os.SystemClock.elapsedRealtime();
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDecoderInitialized(decoderName, now, 0);
                }
            });
        }
    }

    /** Called when a new format is read from the source. */
    protected void onInputFormatChanged(MediaFormatHolder formatHolder) throws ExoPlaybackException {
        format = formatHolder.format;
    }

    protected final MediaFormat getCurrentFormat() {
        return format;
    }

    /** Whether the decoder can take the new format without being set up again. */
    protected boolean canReconfigureCodec(MediaCodec codec, boolean codecIsAdaptive, MediaFormat oldFormat,
                                          MediaFormat newFormat) {
        return false;
    }

    /**
     * Handles one output buffer. Returns true when the buffer was consumed (rendered, skipped or
     * dropped), false to be offered it again later.
     */
    protected abstract boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec,
                                                   ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo,
                                                   int bufferIndex, boolean shouldSkip) throws ExoPlaybackException;

    @Override
    protected boolean isEnded() {
        return inputEnded && !pendingOutput;
    }

    @Override
    protected boolean isReady() {
        // Ready as soon as a format is known, whatever the source has buffered. ExoPlayer's
        // renderer also needs data available from the source or the decoder.
        return format != null;
    }

    @Override
    protected long getDurationUs() {
        MediaFormat trackFormat = track < 0 ? null : source.getFormat(track);
        return trackFormat == null ? UNKNOWN_TIME_US : trackFormat.durationUs;
    }

    @Override
    protected long getBufferedPositionUs() {
        return source.getBufferedPositionUs();
    }
}
