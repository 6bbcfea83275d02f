package com.torterex.media.loader;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.torterex.media.util.ByteBufferPool;
import com.torterex.media.util.CopyDescriptor;
import com.torterex.media.util.Segment;

/**
 * Sample source of the live preview: a demux filter writes the video PID's payload into it (it is
 * the filter's ISampleExtractor), and the player reads whole H.264 samples out of it. Reading
 * starts at the first sync sample; earlier samples are dropped. Buffering counts as done once the
 * queued samples span the buffering threshold.
 */
public class PreviewSampleSource extends SampleExtractorSampleSourceBase implements ISampleExtractor {

    private final long mBufferingThresholdUs;
    private MediaFormat mFormat;

    private PreviewSampleSource(Builder builder) {
        super(new SampleExtractor(builder.mInputBuffers, builder.mSampleCount,
                builder.mMultipleVclSlicesEnabled,
                new ByteBufferPool.Builder().setBufferCount(builder.mSampleCount).build()));
        mBufferingThresholdUs = builder.mBufferingThresholdUs;
    }

    @Override
    public MediaFormat getFormat(int track) {
        return mFormat != null ? mFormat : mSampleExtractor.getTrackFormat(track);
    }

    @Override
    public boolean continueBuffering(int track, long positionUs) {
        if (mSampleExtractor.getSampleCount() == 0) {
            return false;
        }
        return mSampleExtractor.getLatestPositionUs() - mSampleExtractor.getEarliestPositionUs()
                >= mBufferingThresholdUs;
    }

    @Override
    public int readData(int track, long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder) {
        if (mSampleExtractor.getSampleCount() == 0) {
            return SampleSource.NOTHING_READ;
        }
        // The format is known only at a sync sample; until the first one, samples are dropped.
        MediaFormat format = mSampleExtractor.getTrackFormat(track);
        if (mFormat == null && format == null) {
            mSampleExtractor.read(null);
            return SampleSource.NOTHING_READ;
        }
        if (format != null && format != mFormat) {
            mFormat = format;
            formatHolder.format = format;
            return SampleSource.FORMAT_READ;
        }
        return mSampleExtractor.read(sampleHolder);
    }

    @Override
    public void disable(int track) {
        mFormat = null;
    }

    @Override
    public boolean write(CopyDescriptor desc) {
        return mSampleExtractor.write(desc);
    }

    @Override
    public int getSampleCount() {
        return mSampleExtractor.getSampleCount();
    }

    @Override
    public int getSampleCapacity() {
        return mSampleExtractor.getSampleCapacity();
    }

    @Override
    public long getEarliestPositionUs() {
        return mSampleExtractor.getEarliestPositionUs();
    }

    @Override
    public long getLatestPositionUs() {
        return mSampleExtractor.getLatestPositionUs();
    }

    public static class Builder {
        private final Segment[] mInputBuffers;
        private final int mSampleCount;
        private final long mBufferingThresholdUs;
        private boolean mMultipleVclSlicesEnabled;

        /**
         * @param inputBuffers         the download buffers the demux filter's descriptors point into
         * @param sampleCount          how many samples can be queued
         * @param bufferingThresholdUs how much media must be queued before buffering is done
         */
        public Builder(Segment[] inputBuffers, int sampleCount, long bufferingThresholdUs) {
            mInputBuffers = inputBuffers;
            mSampleCount = sampleCount;
            mBufferingThresholdUs = bufferingThresholdUs;
        }

        /** Whether slices sharing one timestamp are joined into one sample. */
        public Builder setMultipleVclSlicesEnabled(boolean enabled) {
            mMultipleVclSlicesEnabled = enabled;
            return this;
        }

        public PreviewSampleSource build() {
            return new PreviewSampleSource(this);
        }
    }
}
