/*
 * Runs VideoTranscoder through Observable.create against media registered on Robolectric's
 * retriever and extractor shadows. A 1280x720 source fits the 1920x1080 box, so the test expects
 * both tracks' samples in the output and a last progress value of exactly 1. A path with nothing
 * registered must give one error and leave no output file.
 */
package com.evvalor.androideye.encoder.service.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.observers.TestSubscriber;

/**
 * Runs a trim of a video that fits the box, which copies its samples, as far as the host's media
 * stand-ins go: they serve the samples but no timing, so the whole clip lands in the output.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTranscoderRunTest {

    @Test
    public void aFittingVideoIsCopiedIntoTheOutputWithProgressToOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = new File(context.getCacheDir(), "clip.mp4");
        // The file only needs to exist; its metadata and tracks come from the registered shadows.
        assertTrue(source.createNewFile());
        Uri uri = Uri.fromFile(source);
        DataSource dataSource = DataSource.toDataSource(context, uri);
        ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // A 10,000 ms duration, so the 1000 to 4000 span lies inside the clip.
        ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        DataSource extractorSource = DataSource.toDataSource(context, uri, null);
        ShadowMediaExtractor.addTrack(extractorSource, MediaFormat.createVideoFormat("video/avc", 1280, 720), new byte[4096]);
        // A 44.1 kHz stereo AAC track of 1024 bytes next to the 4096-byte video track.
        ShadowMediaExtractor.addTrack(extractorSource, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[1024]);

        File output = new File(context.getCacheDir(), "trimmed.mp4");
        TestSubscriber<Float> subscriber = new TestSubscriber<>();
        // Asks for a 1920x1080 box and the trim span 1000 to 4000.
        Observable.create(new VideoTranscoder(context, uri, output, 1920, 1080, 1000, 4000)).subscribe(subscriber);

        subscriber.assertNoErrors();
        subscriber.assertCompleted();
        List<Float> progress = new ArrayList<>(subscriber.getOnNextEvents());
        // A delta of 0 means the final progress must be exactly 1.
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        // Both tracks' samples, video and audio, are written to the muxer.
        assertEquals(4096 + 1024, output.length());
    }

    @Test
    public void anUnreadableVideoFailsAndLeavesNoOutput() {
        Context context = RuntimeEnvironment.getApplication();
        File output = new File(context.getCacheDir(), "none.mp4");
        TestSubscriber<Float> subscriber = new TestSubscriber<>();
        // 0 and -1 ask for the whole clip, since clampRange treats an end of -1 as the video's
        // end.
        Observable.create(new VideoTranscoder(context, Uri.fromFile(new File("/nowhere.mp4")), output, 1920, 1080, 0, -1))
            .subscribe(subscriber);

        assertEquals(1, subscriber.getOnErrorEvents().size());
        // A failed run must not leave even an empty output file.
        assertTrue(!output.exists());
    }
}
