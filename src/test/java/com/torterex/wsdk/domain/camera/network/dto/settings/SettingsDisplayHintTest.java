/*
 * Round-trips a Settings.DisplayHint with one setting hint and one command hint through its
 * ADAPTER, encoding to bytes and decoding back, and expects an equal object.
 */
package com.torterex.wsdk.domain.camera.network.dto.settings;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class SettingsDisplayHintTest {

    @Test
    public void displayHintSurvivesEncodeAndDecode() throws Exception {
        Settings.DisplayHint hint = new Settings.DisplayHint("GPCAMERA_GROUP_VIDEO", "Video",
                Collections.singletonList(new Settings.DisplayHint.SettingHint(2, Settings.WidgetType.Select, 1)),
                Collections.singletonList(new Settings.DisplayHint.CommandHint("GPCAMERA_SHUTTER", 3)));

        byte[] bytes = Settings.DisplayHint.ADAPTER.encode(hint);

        // Relies on DisplayHint equality comparing the decoded fields, including both nested
        // lists.
        assertEquals(hint, Settings.DisplayHint.ADAPTER.decode(bytes));
    }
}
