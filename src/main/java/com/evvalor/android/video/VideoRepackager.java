package com.evvalor.android.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Copies the audio and video samples of a video file into a fresh MP4 container without
 * re-encoding them, which makes files that some decoders refuse readable.
 */
public class VideoRepackager {

    private static final int BUFFER_SIZE = 4 * 1024 * 1024;

    /**
     * Writes the repackaged copy of inputPath to outputPath. Throws IOException when the input
     * can't be read or holds no audio or video track.
     */
    public static void repackage(String inputPath, String outputPath) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(inputPath);
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            int trackCount = extractor.getTrackCount();
            int[] muxerTracks = new int[trackCount];
            boolean anyTrack = false;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                muxerTracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    muxerTracks[i] = muxer.addTrack(format);
                    anyTrack = true;
                    if (mime.startsWith("video/") && format.containsKey("rotation-degrees")) {
                        muxer.setOrientationHint(format.getInteger("rotation-degrees"));
                    }
                }
            }
            if (!anyTrack) {
                throw new IOException("No audio or video in " + inputPath);
            }

            muxer.start();
            copySamples(extractor, muxer, muxerTracks);
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new IOException("Repackaging " + inputPath + " failed", e);
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (IllegalStateException e) {
                    // Already failed above
                }
            }
        }
    }

    /**
     * Writes every sample of the extractor's selected tracks to the muxer track that muxerTracks
     * maps its track to (-1: none), then stops the started muxer.
     */
    public static void copySamples(MediaExtractor extractor, MediaMuxer muxer, int[] muxerTracks) {
        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            info.offset = 0;
            info.size = extractor.readSampleData(buffer, 0);
            if (info.size < 0) {
                break;
            }
            int track = extractor.getSampleTrackIndex();
            info.presentationTimeUs = extractor.getSampleTime();
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            if (track >= 0 && muxerTracks[track] >= 0) {
                muxer.writeSampleData(muxerTracks[track], buffer, info);
            }
            extractor.advance();
        }
        muxer.stop();
    }

    private VideoRepackager() {
    }
}
