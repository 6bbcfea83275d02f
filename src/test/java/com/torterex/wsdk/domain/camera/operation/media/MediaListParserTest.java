/*
 * Parses hand-written gpMediaList JSON with MediaListParser and the identity media factory, using
 * one folder and the file entries each test supplies. The tests check per-file media and video
 * paths, the created date used when cre is absent, and how a grouped entry expands into many
 * media.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torterex.wsdk.domain.camera.operation.media.model.GpCameraMedia;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's media list (gpMediaList) becomes one media per file, videos with their path on the card. */
@RunWith(RobolectricTestRunner.class)
public class MediaListParserTest {

    /** The media that a list of the 100GOPRO folder's file entries gives. */
    private static List<GpCameraMedia> parse(String files) {
        // Each test's file entries go inside a single 100GOPRO folder under media[0].fs; callers
        // pass the entries comma-separated, without brackets.
        String list = "{\"id\":\"1\",\"media\":[{\"d\":\"100GOPRO\",\"fs\":[" + files + "]}]}";
        return new MediaListParser<GpCameraMedia>().parse(
                new ByteArrayInputStream(list.getBytes(StandardCharsets.UTF_8)),
                new GetCameraMediaCommand.IdentityFactory()).getMedia();
    }

    @Test
    public void filesBecomeMediaWithTheirPaths() {
        List<GpCameraMedia> media = parse(
                "{\"n\":\"GOPR0001.MP4\",\"cre\":\"1500000000\",\"mod\":\"1500000000\",\"s\":\"1000\"},"
                + "{\"n\":\"GOPR0002.JPG\",\"cre\":\"1500000100\",\"mod\":\"1500000100\",\"s\":\"20\"}");

        assertEquals(2, media.size());
        assertTrue(media.get(0).isVideo());
        // The video path joins the folder and the file name with a slash.
        assertEquals("100GOPRO/GOPR0001.MP4", media.get(0).getHighResVideoPath());
        assertFalse(media.get(1).isVideo());
    }

    @Test
    public void aFileWithoutACreatedDateIsNotGivenThePreviousFilesDate() {
        List<GpCameraMedia> media = parse(
                "{\"n\":\"GOPR0001.MP4\",\"cre\":\"1500000000\",\"mod\":\"1500000000\",\"s\":\"1000\"},"
                + "{\"n\":\"GOPR0002.MP4\",\"mod\":\"1600000000\",\"s\":\"1000\"}");

        // With no cre, the date is mod in milliseconds, 1600000000 s × 1000, not the first file's
        // 1500000000000.
        assertEquals(1600000000000L, media.get(1).getCreatedDate());
    }

    @Test
    public void aLongTimeLapseGroupKeepsItsWholeLowResSize() {
        List<GpCameraMedia> media = parse(
                "{\"n\":\"G0010001.JPG\",\"g\":\"1\",\"b\":\"1\",\"l\":\"9999\",\"mod\":\"1500000000\",\"s\":\"20\"}");

        // The one grouped entry, with l set to 9999, yields 9999 media.
        assertEquals(9999, media.size());
        // The first media carries the whole group's low-res size, 9999 times SIZE_LOW_RES; 9999L
        // keeps the multiplication in long.
        assertEquals(9999L * MediaListParserBase.SIZE_LOW_RES, media.get(0).getLowResFileSize());
    }
}
