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
 * Builds a pipeline with a single video renderer for one URI. Once the input format is known, it
 * hands the listener the video track's sample table along with the format.
 */
public class b implements com.google.android.exoplayer.mp4.video.a_2.d, VideoFrameTrackRenderer.a_2 {


    private final Context a;
    private final String b;
    private final Uri c;
    private final a_2 d;
    private Mp4Extractor e;
    private VideoFrameTrackRenderer f;

    public b(Context context, String userAgent, Uri uri, a_2 listener) {
        this.a = context;
        this.b = userAgent;
        this.c = uri;
        this.d = listener;
    }

    @Override
    public void a(com.google.android.exoplayer.mp4.video.a_2 renderersBuilder) {

        DefaultAllocator allocator = new DefaultAllocator(65536);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(renderersBuilder.e(), null);

        DefaultUriDataSource dataSource = new DefaultUriDataSource(a, bandwidthMeter, b);
        // The extractor is kept in a field because a(MediaFormat) later reads its track tables by
        // reflection.
        this.e = new Mp4Extractor();
        ExtractorSampleSource sampleSource =
                new ExtractorSampleSource(c, dataSource, allocator,
                        16777216,
                        new Extractor[]{e});

        f = new VideoFrameTrackRenderer(
                a,
                sampleSource,
                MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                5000,
                renderersBuilder.e(),
                renderersBuilder,
                50,
                this);

        // Only the video renderer is placed, in slot 0. The other three slots stay null.
        TrackRenderer[] renderers = new TrackRenderer[4];
        renderers[0] = f;


        renderersBuilder.a(renderers, bandwidthMeter);
    }

    @Override
    public void a() {
        // nothing to do
    }

    /**
     * Sets the presentation time of the one frame the renderer will draw.
     */
    public void a(long timeUs) {
        f.a(timeUs);
    }

    @Override
    public void a(MediaFormat format) {

        // Reflection failures are rethrown unchecked, because the listener method declares no
        // checked exceptions.
        try {
            Mp4TrackSampleTable videoSampleTable = new c(e).a();
            d.onVideoPrepared(videoSampleTable, format);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public interface a_2 {
        void onVideoPrepared(Mp4TrackSampleTable sampleTable, MediaFormat videoFormat);

    }

}
