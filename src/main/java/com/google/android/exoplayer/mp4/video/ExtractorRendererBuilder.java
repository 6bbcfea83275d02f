/*
 * Builds a one-renderer video player that reads an MP4 from a URI through an extractor-backed
 * sample source. When the renderer reports its input format, the same extractor is turned into a
 * sample table, which is passed to the listener together with that format. buildRenderers must run
 * first: it is the only place that assigns extractor and videoRenderer, which setTargetFrameTimeUs
 * and onInputFormatChanged both use.
 */
package com.google.android.exoplayer.mp4.video;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Passes itself to the renderer as its InputFormatListener, so the renderer's format callback
 * returns here.
 */
public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder, VideoFrameTrackRenderer.InputFormatListener {


    private final Context context;
    private final String userAgent;
    private final Uri uri;
    private final VideoPreparedListener listener;
    /**
     * Both fields stay null until buildRenderers runs.
     */
    private Mp4Extractor extractor;
    private VideoFrameTrackRenderer videoRenderer;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri, VideoPreparedListener listener) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        this.listener = listener;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {

        // Each allocation handed to the sample source is 65536 bytes.
        DefaultAllocator allocator = new DefaultAllocator(65536);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(player.getMainHandler(), null);

        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        // The extractor is kept in a field because onInputFormatChanged later reads its track
        // tables by reflection.
        this.extractor = new Mp4Extractor();
        // The source may buffer up to 16777216 bytes, and the array holds only the MP4 extractor,
        // so no other container format is tried.
        ExtractorSampleSource sampleSource =
                new ExtractorSampleSource(uri, dataSource, allocator,
                        16777216,
                        new Extractor[]{extractor});

        // Scale-to-fit output, a 5000 ms joining window and a dropped-frame report every 50
        // frames; the final argument routes format changes back to this builder.
        videoRenderer = new VideoFrameTrackRenderer(
                context,
                sampleSource,
                MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                5000,
                player.getMainHandler(),
                player,
                50,
                this);

        // Only the video slot is filled, so every other renderer slot is null.
        TrackRenderer[] renderers = new TrackRenderer[DemoPlayer.RENDERER_COUNT];
        renderers[DemoPlayer.TYPE_VIDEO] = videoRenderer;


        player.onRenderers(renderers, bandwidthMeter);
    }

    @Override
    public void cancel() {
        // nothing to do
    }

    /**
     * Needs buildRenderers to have run first, otherwise videoRenderer is null.
     */
    public void setTargetFrameTimeUs(long timeUs) {
        videoRenderer.setTargetFrameTimeUs(timeUs);
    }

    @Override
    public void onInputFormatChanged(MediaFormat format) {

        // Any failure in reading the table or in the listener is wrapped unchecked and thrown back
        // into the renderer's format callback.
        try {
            Mp4TrackSampleTable videoSampleTable = new Mp4SampleTableReader(extractor).readVideoSampleTable();
            listener.onVideoPrepared(videoSampleTable, format);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public interface VideoPreparedListener {
        void onVideoPrepared(Mp4TrackSampleTable sampleTable, MediaFormat videoFormat);

    }

}
