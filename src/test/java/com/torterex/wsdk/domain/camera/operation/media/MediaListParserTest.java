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

    @Test
    public void filesBecomeMediaWithTheirPaths() {
        String list = "{\"id\":\"1\",\"media\":[{\"d\":\"100GOPRO\",\"fs\":["
                + "{\"n\":\"GOPR0001.MP4\",\"cre\":\"1500000000\",\"mod\":\"1500000000\",\"s\":\"1000\"},"
                + "{\"n\":\"GOPR0002.JPG\",\"cre\":\"1500000100\",\"mod\":\"1500000100\",\"s\":\"20\"}]}]}";

        List<GpCameraMedia> media = new MediaListParser<GpCameraMedia>().parse(
                new ByteArrayInputStream(list.getBytes(StandardCharsets.UTF_8)),
                new GetCameraMediaCommand.IdentityFactory()).getMedia();

        assertEquals(2, media.size());
        assertTrue(media.get(0).isVideo());
        assertEquals("100GOPRO/GOPR0001.MP4", media.get(0).getHighResVideoPath());
        assertFalse(media.get(1).isVideo());
    }
}
