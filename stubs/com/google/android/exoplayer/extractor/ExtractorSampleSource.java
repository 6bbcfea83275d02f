/*
 * Stand-in for ExoPlayer r1.5 (com.google.android.exoplayer), which is not served on Maven Central.
 * Only the members that the app calls are here, written from the callers.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A SampleSource that loads a URI through a DataSource (on a loader thread, up to
 * requestedBufferSize bytes) and reads its samples with the first Extractor that recognises it.
 */
public final class ExtractorSampleSource implements SampleSource, SampleSource.SampleSourceReader {

    private final Uri uri;
    private final DataSource dataSource;
    private final Allocator allocator;
    private final int requestedBufferSize;
    private final Extractor[] extractors;

    private volatile byte[] data;
    private volatile Extractor extractor;
    private volatile IOException loadError;
    private Thread loader;
    private int[] nextSample = new int[0];
    private boolean[] formatSent = new boolean[0];

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize,
                                 Extractor... extractors) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
        this.requestedBufferSize = requestedBufferSize;
        this.extractors = extractors;
    }

    @Override
    public SampleSourceReader register() {
        return this;
    }

    @Override
    public synchronized boolean prepare(long positionUs) {
        if (extractor != null) {
            return true;
        }
        if (loader == null) {
            loader = new Thread(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            }, "ExtractorSampleSource:Loader");
            loader.start();
        }
        if (extractor != null) {
            nextSample = new int[extractor.getTrackCount()];
            formatSent = new boolean[nextSample.length];
            return true;
        }
        return false;
    }

    private void load() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[allocator.getIndividualAllocationLength()];
            dataSource.open(new DataSpec(uri));
            try {
                int read;
                // Unlike the library, which streams into allocator buffers while playback runs,
                // this stub reads the whole URI into memory before any track is known. It uses the
                // allocator only for the read chunk length, and stops adding once it holds
                // requestedBufferSize bytes or more.
                while ((read = dataSource.read(buffer, 0, buffer.length)) > 0 && out.size() < requestedBufferSize) {
                    out.write(buffer, 0, read);
                }
            } finally {
                dataSource.close();
            }
            byte[] loaded = out.toByteArray();
            for (Extractor candidate : extractors) {
                if (candidate.sniff(loaded)) {
                    candidate.read(loaded);
                    data = loaded;
                    extractor = candidate;
                    return;
                }
            }
            throw new IOException("None of the extractors could read " + uri);
        } catch (IOException e) {
            loadError = e;
        }
    }

    @Override
    public void maybeThrowError() throws IOException {
        if (loadError != null) {
            throw loadError;
        }
    }

    @Override
    public int getTrackCount() {
        return extractor == null ? 0 : extractor.getTrackCount();
    }

    @Override
    public MediaFormat getFormat(int track) {
        return extractor.getFormat(track);
    }

    @Override
    public void enable(int track, long positionUs) {
        formatSent[track] = false;
        seekTrack(track, positionUs);
    }

    @Override
    public boolean continueBuffering(int track, long positionUs) {
        // The library reports whether enough data is buffered around the position, but this stub
        // returns true as soon as loading has finished.
        return extractor != null;
    }

    @Override
    public long readDiscontinuity(int track) {
        // This stub never reports a discontinuity, even right after seekToUs, unlike the library,
        // which returns the seek position once per enabled track after a seek.
        return NO_DISCONTINUITY;
    }

    @Override
    public int readData(int track, long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder) {
        if (!formatSent[track]) {
            formatHolder.format = extractor.getFormat(track);
            formatSent[track] = true;
            return FORMAT_READ;
        }
        int sample = nextSample[track];
        if (sample >= extractor.getSampleCount(track)) {
            return END_OF_STREAM;
        }
        int size = extractor.getSampleSize(track, sample);
        int offset = (int) extractor.getSampleOffset(track, sample);
        if (sampleHolder.data != null || size > 0) {
            sampleHolder.ensureSpaceForWrite(size);
            sampleHolder.data.put(data, offset, size);
        }
        sampleHolder.size = size;
        sampleHolder.timeUs = extractor.getSampleTimeUs(track, sample);
        sampleHolder.flags = extractor.getSampleFlags(track, sample);
        nextSample[track] = sample + 1;
        return SAMPLE_READ;
    }

    @Override
    public void seekToUs(long positionUs) {
        for (int track = 0; track < nextSample.length; track++) {
            seekTrack(track, positionUs);
        }
    }

    /** Goes to the last sync sample at or before the position. */
    private void seekTrack(int track, long positionUs) {
        int target = 0;
        for (int i = 0; i < extractor.getSampleCount(track); i++) {
            if (extractor.getSampleTimeUs(track, i) > positionUs) {
                break;
            }
            if ((extractor.getSampleFlags(track, i) & C.SAMPLE_FLAG_SYNC) != 0) {
                target = i;
            }
        }
        nextSample[track] = target;
    }

    @Override
    public long getBufferedPositionUs() {
        // Unlike the library, which reports how far loading has reached, or END_OF_TRACK_US once
        // it is done, this returns the longest track duration, or -1 before loading ends.
        long buffered = -1;
        for (int track = 0; extractor != null && track < extractor.getTrackCount(); track++) {
            buffered = Math.max(buffered, extractor.getFormat(track).durationUs);
        }
        return buffered;
    }

    @Override
    public void disable(int track) {
        formatSent[track] = false;
    }

    @Override
    public void release() {
        data = null;
    }
}
