/*
 * Adapts a SampleExtractor to the ExoPlayer SampleSource and SampleSourceReader contracts, serving
 * as its own reader through register. Preparation resets the extractor only once, buffering is
 * reported as continuing while the extractor holds completed samples, and seeking, track enabling,
 * disabling and release do nothing. Subclasses reach the extractor through the protected field.
 */
package com.torterex.media.loader;

import com.google.android.exoplayer.SampleSource;

/**
 * Base implementation for a using the SampleExtractor in a SampleSource implementation
 */
abstract class SampleExtractorSampleSourceBase implements SampleSource, SampleSource.SampleSourceReader {

    private static final String TAG = SampleExtractorSampleSourceBase.class.getSimpleName();

    /** The sample extractor */
    protected final SampleExtractor mSampleExtractor;
    private boolean mIsPrepared;

    /**
     * The int argument is ignored and this delegates to the single-argument constructor.
     */
    public SampleExtractorSampleSourceBase(SampleExtractor sampleExtractor, @Deprecated  int unused) {
        this(sampleExtractor);
    }

    public SampleExtractorSampleSourceBase(final SampleExtractor sampleExtractor) {
        mSampleExtractor = sampleExtractor;
    }

    @Override
    public boolean prepare(long positionUs) {
        // The flag makes later calls return true without resetting the extractor's last buffered
        // position to -1 again.
        if (!mIsPrepared) {
            mSampleExtractor.prepare();
            mIsPrepared = true;
        }
        return true;
    }

    @Override
    public boolean continueBuffering(int track, long positionUs) {
        // True only while at least one completed sample is waiting to be read; the track and
        // position arguments are not used.
        return mSampleExtractor.getSampleCount() > 0;
    }

    /**
     * @return Buffered position is undefined.
     */
    @Override
    public long getBufferedPositionUs() {
        return -1;
    }

    @Override
    public void seekToUs(long positionUs) {
        // do nothing
    }

    @Override
    public void enable(int track, long positionUs) {
        // do nothing
    }

    @Override
    public void disable(int track) {
        // do nothing
    }

    @Override
    public long readDiscontinuity(int track) {
        return SampleSource.NO_DISCONTINUITY;
    }

    @Override
    public void maybeThrowError() {
        // don't throw
    }

    @Override
    public SampleSourceReader register() {
        return this;
    }

    @Override
    public int getTrackCount() {
        return mSampleExtractor.getTrackCount();
    }

    @Override
    public void release() {
        // do nothing
    }
}
