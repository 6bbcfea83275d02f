package com.google.android.exoplayer.mp4.video;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.extractor.b.f;
import com.google.android.exoplayer.extractor.e_2;
import com.google.android.exoplayer.j;
import com.google.android.exoplayer.q;
import com.google.android.exoplayer.upstream.g;
import com.google.android.exoplayer.upstream.i;

/**
 * Builds a pipeline with a single video renderer for one URI. Once the input format is known, it
 * hands the listener the video track's sample table along with the format.
 */
public class b implements com.google.android.exoplayer.b.a.a_2.d, VideoFrameTrackRenderer.a_2 {


    private final Context a;
    private final String b;
    private final Uri c;
    private final a_2 d;
    private f e;
    private VideoFrameTrackRenderer f;

    public b(Context context, String userAgent, Uri uri, a_2 listener) {
        this.a = context;
        this.b = userAgent;
        this.c = uri;
        this.d = listener;
    }

    @Override
    public void a(com.google.android.exoplayer.b.a.a_2 renderersBuilder) {

        com.google.android.exoplayer.upstream.f allocator = new com.google.android.exoplayer.upstream.f(65536);
        g bandwidthMeter = new g(renderersBuilder.e(), null);

        i dataSource = new i(a, bandwidthMeter, b);
        // The extractor is kept in a field because a(MediaFormat) later reads its track tables by
        // reflection.
        this.e = new f();
        ExtractorSampleSource sampleSource =
                new ExtractorSampleSource(c, dataSource, allocator,
                        16777216,
                        new e_2[]{e});

        f = new VideoFrameTrackRenderer(
                a,
                sampleSource,
                j.a,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                5000,
                renderersBuilder.e(),
                renderersBuilder,
                50,
                this);

        // Only the video renderer is placed, in slot 0. The other three slots stay null.
        q[] renderers = new q[4];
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
