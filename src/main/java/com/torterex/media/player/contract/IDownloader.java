/*
 * Contract for a segment downloader with start and stop calls, where fill may block and can fail
 * with IOException or InterruptedException.
 */
package com.torterex.media.player.contract;

import com.torterex.media.util.Segment;

import java.io.IOException;

/**
 * Download segments
 */
public interface IDownloader {

    /**
     * No-op instance in which every call returns at once and fill leaves the segment as it is.
     */
    IDownloader EMPTY = new IDownloader() {
        @Override
        public void fill(final Segment segment) {
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }
    };

    void fill(Segment segment) throws IOException, InterruptedException;

    void start();

    void stop();
}
