/*
 * Checks VideoRepackager.repackage on inputs described to Robolectric's shadow media extractor. A
 * single AVC video track of 3000 bytes must come out as a 3000-byte file. A file holding only a
 * subtitle track must raise IOException.
 */
package com.evvalor.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.media.MediaFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class VideoRepackagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void copiesTheVideoSamplesIntoANewFile() throws IOException {
        String input = new File(folder.getRoot(), "in.mp4").getPath();
        File output = new File(folder.getRoot(), "out.mp4");
        // No file exists at the input path; the shadow extractor serves the registered track for
        // that data source.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480), new byte[3000]);
        // (The shadow extractor reads one track at a time, so the file has no audio.)

        VideoRepackager.repackage(input, output.getPath());

        // The output length matching the 3000 sample bytes shows every sample was written.
        assertEquals(3000, output.length());
    }

    @Test
    public void refusesAFileWithoutAudioOrVideo() {
        String input = new File(folder.getRoot(), "subtitles.mp4").getPath();
        // A subtitle track is neither audio nor video, so repackage has nothing to copy.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input),
                MediaFormat.createSubtitleFormat("text/vtt", "en"), new byte[10]);
        try {
            VideoRepackager.repackage(input, new File(folder.getRoot(), "out.mp4").getPath());
            fail("Expected an IOException");
        } catch (IOException expected) {
            // Nothing to copy
        }
    }
}
