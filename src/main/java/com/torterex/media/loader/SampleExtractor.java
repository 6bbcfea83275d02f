package com.torterex.media.loader;

import android.util.Log;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.util.MimeTypes;
import com.torterex.media.container.h264.H264TrackParser;
import com.torterex.media.util.ByteBufferPool;
import com.torterex.media.util.CopyDescriptor;
import com.torterex.media.util.Segment;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * An {@link ISampleExtractor} that extracts and stores
 * metadata for raw ES samples, for use by mediacodec audio and video sources.
 */
class SampleExtractor implements ISampleExtractor {

    public static final String TAG = SampleExtractor.class.getSimpleName();
    /** H.264 elementary stream parser. */
    private final H264TrackParser mH264Parser = new H264TrackParser();
    /** ES sample parsed metadata. */
    private final SampleMetadata[] mSampleMetadata;
    /** ES input buffers. */
    private final Segment[] mInputBuffers;
    /** ES output samples. */
    private final ByteBufferPool mOutputSamples;
    /** Current sample format. */
    private final MediaFormatHolder mCurrentSampleFormat;
    private final boolean mIsMultipleVclSlicesEnabled;
    /** Position of the sample being assembled. */
    private long mPartialSamplePositionUs;
    /** The sample being assembled. */
    private Segment mPartialSample;
    /** Position of the most recently completed sample. */
    private long mLastBufferedPositionUs = -1;

    /**
     * Metadata slots are indexed by Segment.id(), so every id in outputSamples must be below
     * sampleCount. Input buffers are indexed by CopyDescriptor.getBufferId().
     */
    SampleExtractor(Segment[] inputBuffers, int sampleCount,boolean isMultipleVclSlicesEnabled,
                    ByteBufferPool outputSamples) {
        mInputBuffers = inputBuffers;
        mOutputSamples = outputSamples;
        mSampleMetadata = new SampleMetadata[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            mSampleMetadata[i] = new SampleMetadata();
        }
        mIsMultipleVclSlicesEnabled = isMultipleVclSlicesEnabled;

        mCurrentSampleFormat = new MediaFormatHolder();
    }

    public void prepare() {
        // -1 means no sample has completed yet.
        mLastBufferedPositionUs = -1;
    }

    public int getTrackCount() {
        return 1;
    }

    /**
     * Returns null while nothing is queued or the oldest sample is not a sync frame. Otherwise it
     * returns the shared holder's format.
     */
    public MediaFormat getTrackFormat(int index) {
        // Report the format of the oldest sample.
        if (mOutputSamples.getFilledCount() == 0) {
            return null;
        }
        final Segment nextSample = mOutputSamples.peekFilled();
        final SampleMetadata nextSampleMetadata = mSampleMetadata[nextSample.id()];

        if (!nextSampleMetadata.isSyncFrame()) {
            return null;
        }

        // The held format is replaced only when width or height differs, so repeated calls with
        // the same size return the same MediaFormat instance.
        updateFormat(nextSampleMetadata.isSyncFrame(), nextSampleMetadata.getWidth(),
            nextSampleMetadata.getHeight(), mCurrentSampleFormat);

        return mCurrentSampleFormat.format;
    }

    /**
     * Returns true only when this call moved a completed sample to the filled queue. Exceptions
     * other than interruption are swallowed, and their data is lost.
     */
    @Override
    public boolean write(final CopyDescriptor desc) {
        boolean enqueued = false;
        try {
            final Segment src = mInputBuffers[desc.getBufferId()];
            if (mPartialSample == null) {
                // A partial sample is not yet assembled - create a new one.
                mPartialSample = mOutputSamples.takeEmpty();
                initializeSample(mPartialSample.id(), desc);
            }

            // With multiple VCL slices, a start indicator at the same position as the sample in
            // progress is appended to it. This way all slices sharing one timestamp end up in one
            // sample.
            if (mIsMultipleVclSlicesEnabled) {
                // Check that the position is different than the sample position,
                // since H.264 videos may have more than a single sample with same dts/position.
                if (desc.isStartIndicator() && (mPartialSamplePositionUs != desc.getPositionUs()
                        || mPartialSample.buffer().position() == 0)) {
                    // If the sample is partially filled, enqueue it.
                    if (mPartialSample.buffer().position() > 0) {
                        try {
                            // The sample is finalized before another empty slot is taken. On
                            // BufferUnderflowException the same segment is cleared and reused,
                            // which drops its data, and enqueued stays false.
                            finalizeSample(mPartialSample);
                            mPartialSample = mOutputSamples.takeEmpty();
                            enqueued = true;
                        } catch (BufferUnderflowException ex) {
                            Log.w(TAG, "finalize failed, resetting mPartialSample", ex);
                            // Discard the current sample metadata and continue.
                            mPartialSample.clear();
                        }
                    }
                    // Records the new start position on whichever segment now holds the
                    // partial sample.
                    initializeSample(mPartialSample.id(), desc);
                    // The current data starts a new sample.
                    mPartialSample.put(src.buffer(), desc.getOffset(), desc.getSize());
                } else {
                    // A continuation of previous data.
                    if (mPartialSample.buffer().position() > 0) {
                        // Continuation data is dropped while the partial sample is empty, so a
                        // sample begins at a start indicator.
                        mPartialSample.put(src.buffer(), desc.getOffset(), desc.getSize());
                    }
                }
            } else {
                // In this mode every start indicator closes the sample in progress, even when the
                // position repeats.
                if (desc.isStartIndicator()) {
                    // If the sample is partially filled, enqueue it.
                    if (mPartialSample.buffer().position() > 0) {
                        try {
                            finalizeSample(mPartialSample);
                            mPartialSample = mOutputSamples.takeEmpty();
                            enqueued = true;
                        } catch (BufferUnderflowException ex) {
                            Log.w(TAG, "finalize failed, resetting mPartialSample", ex);
                            // Discard the current sample metadata and continue.
                            mPartialSample.clear();
                        }
                    }
                    initializeSample(mPartialSample.id(), desc);
                    // The current data starts a new sample.
                    mPartialSample.put(src.buffer(), desc.getOffset(), desc.getSize());
                } else if (mPartialSample.buffer().position() > 0) {
                    // Continue adding data to the current partial sample.
                    mPartialSample.put(src.buffer(), desc.getOffset(), desc.getSize());
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can see it. The method still returns
            // whether a sample was already queued.
            Thread.currentThread().interrupt();
        } catch (Exception swallow) {
            // Other errors drop the sample in progress.
            Log.w(TAG, "write failed, resetting mPartialSample", swallow);
            if (mPartialSample != null) {
                mPartialSample.clear();
            }
        }
        return enqueued;
    }

    public int getSampleTrackIndex() {
        return 0;
    }

    @Override
    public int getSampleCount() {
        return mOutputSamples.getFilledCount();
    }


    @Override
    public int getSampleCapacity() {
        return mOutputSamples.getCapacity();
    }

    @Override
    public long getEarliestPositionUs() {
        return peekTimeUs();
    }

    @Override
    public long getLatestPositionUs() {
        return getBufferedPositionUs();
    }

    /**
     * The taken sample is always returned to the empty pool in finally. A call with a null holder
     * or null data therefore still consumes the oldest sample.
     */
    public int read(SampleHolder sampleHolder) {
        int noData = SampleSource.NOTHING_READ;
        Segment sample = null;
        try {
            if (mOutputSamples.getFilledCount() == 0) {
                return noData;
            }
            sample = mOutputSamples.takeFilled();
            if (sampleHolder != null) {
                final SampleMetadata metadata = mSampleMetadata[sample.id()];
                // We must obtain the sample size before releasing, if there is more to read.
                if(null != sampleHolder.data) {
                    // Copies from the sample's position 0 up to its limit, both set in
                    // finalizeSample, so size equals the sample length.
                    sampleHolder.data.put(sample.buffer());
                    sampleHolder.size = sample.buffer().limit();
                }
                else
                {
                    sampleHolder.size = 0;
                }
                // The timestamp and flags are set even when no bytes were copied.
                sampleHolder.timeUs = metadata.getPositionUs();
                sampleHolder.flags = metadata.getFlags();
                return sampleHolder.size > 0 ? SampleSource.SAMPLE_READ : noData;
            } else {
                return noData;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            sampleHolder.size = 0;
            return noData;
        } finally {
            if (sample != null) {
                releaseSample(sample);
            }
        }
    }


    public long peekTimeUs() {
        final Segment first = mOutputSamples.peekFilled();
        // -1 when nothing is queued.
        return first == null ? -1 : mSampleMetadata[first.id()].getPositionUs();
    }


    public long getBufferedPositionUs() {
        return mLastBufferedPositionUs;
    }


    /**
     * Initialize a filled sample with metadata from a {@link CopyDescriptor}.
     *
     * @param sampleIndex Index of the sample to initialize.
     * @param desc        A {@link CopyDescriptor} with sample metadata.
     */
    private void initializeSample(int sampleIndex,

                                  final CopyDescriptor desc) {

        mSampleMetadata[sampleIndex].updatePosition(desc);
        // In multi-slice mode this is compared with later descriptors to tell a new sample from
        // another slice of this one.
        mPartialSamplePositionUs = desc.getPositionUs();
    }


    /**
     * Completes a sample and queues it for read(). If the parser throws, the sample is not queued
     * and mLastBufferedPositionUs keeps its old value.
     */
    private void finalizeSample(final Segment sample) {

        // Flip the sample buffer (automatically switching to reading),
        final ByteBuffer buffer = sample.buffer();
        // Flip sets the limit to the bytes written and the position to 0, so the parser sees
        // exactly this sample. For example, 1500 bytes written give position 0 and limit 1500.
        buffer.flip();

        // Initialize metadata parsing,
        final SampleMetadata metadata = mSampleMetadata[sample.id()];
        metadata.updateEsMetadata(buffer, mH264Parser);

        // Reset the sample buffer back to writing.
        buffer.position(0);

        // Mark the sample as filled.
        mOutputSamples.putFilled(sample);
        // This is set only after putFilled, so it names a sample that has been queued.
        mLastBufferedPositionUs = metadata.getPositionUs();
    }

    private void releaseSample(final Segment sample) {
        // The position is left as is; initializeSample sets it when the slot holds a new sample.
        mSampleMetadata[sample.id()].reset();
        mOutputSamples.putEmpty(sample);
    }


    /**
     * Returns true only when a new format was created. Non-sync samples and zero dimensions leave
     * the holder unchanged.
     */
    private static boolean updateFormat(boolean isSync, int width, int height, MediaFormatHolder holder) {
        if (!isSync || width == 0 || height == 0) {
            return false;
        }

        if ((holder.format == null) || (holder.format.width != width) || (holder.format.height != height)) {
            Log.d(TAG, "updateFormat, oldw/h,neww/h, " +
                (holder.format != null ? holder.format.width + "," + holder.format.height : "null/null")
                + "," + width + "," + height);
            holder.format = createVideoFormat(width, height);
            return true;
        }
        return false;
    }

    static MediaFormat createVideoFormat(final int width, final int height) {
        // Only the size and the H.264 MIME type are set. There is no track id, bitrate, max input
        // size, duration or codec initialization data.
        return MediaFormat.createVideoFormat(null, MimeTypes.VIDEO_H264,
            MediaFormat.NO_VALUE, MediaFormat.NO_VALUE, MediaFormat.NO_VALUE,
            width, height, null);
    }

}
