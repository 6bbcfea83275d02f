/*
 * Copies the first audio track of a source Uri into an MPEG-4 file at outputPath, handing the
 * sample copying to VideoRepackager.copySamples along with an extractor-to-muxer track table. The
 * extractor is released on every path, and the muxer only if it was created. IllegalStateException
 * and IllegalArgumentException raised along the way are rethrown as IOException naming the source.
 */
package com.evvalor.android.androidmedia;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import com.evvalor.android.video.VideoRepackager;

import java.io.IOException;

/**
 * Copies the audio track of a video into an audio-only MP4 (.m4a) file, without re-encoding.
 */
public class AudioExtractor {

    /**
     * Writes the first audio track of source to outputPath. Throws IOException when the source
     * can't be read or has no audio.
     */
    public static void extractAudio(Context context, Uri source, String outputPath) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(context, source, null);
            int track = -1;
            // The track < 0 test ends the loop at the first track whose MIME type starts with
            // audio/, so any later audio tracks are ignored.
            for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                }
            }
            if (track < 0) {
                throw new IOException("No audio track in " + source);
            }
            extractor.selectTrack(track);

            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Indexed by extractor track: every entry stays -1 except the chosen track's, which
            // holds its muxer track index.
            int[] muxerTracks = new int[extractor.getTrackCount()];
            java.util.Arrays.fill(muxerTracks, -1);
            muxerTracks[track] = muxer.addTrack(extractor.getTrackFormat(track));
            // MediaMuxer needs all of its tracks added before start.
            muxer.start();
            VideoRepackager.copySamples(extractor, muxer, muxerTracks);
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new IOException("Extracting audio from " + source + " failed", e);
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

    private AudioExtractor() {
    }
}
