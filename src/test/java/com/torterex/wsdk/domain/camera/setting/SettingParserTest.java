/*
 * Parses camera setting definitions two ways. SettingParser reads a gpControl settings JSON raw
 * resource, fills caller-supplied maps with command URLs and with the commands each network type
 * allows, and returns settings and filters. LegacySettingParser builds grouped settings whose
 * labels come from string resources. Another test edits the JSON text to add a hint for a command
 * absent from the camera's list.
 */
package com.torterex.wsdk.domain.camera.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.GpVersion;
import com.torterex.wsdk.domain.camera.network.wifi.LegacySettingParser;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;
import com.torterex.wsdk.domain.camera.setting.model.SettingSection;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingParserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void gpControlSettingsJsonBecomesSettingsCommandsAndFilters() {
        Map<String, String> commandUrls = new HashMap<>();
        Map<GpNetworkType, Set<String>> commandsByNetwork = new HashMap<>();

        // commandUrls and commandsByNetwork are filled in place by the parser, which is why they
        // are created empty and checked afterwards.
        SettingParser.SettingParseResults results = new SettingParser().parseSettingSections(
                context.getResources().openRawResource(R.raw.hd4_01_1_settings), commandUrls, commandsByNetwork);

        GoProSetting resolution = null;
        // Scans the flat list for key "2"; if several match, the last one wins, and a missing key
        // leaves null for assertNotNull to catch.
        for (GoProSetting setting : results.SettingsFlatList) {
            if (setting.getKey().equals("2")) {
                resolution = setting;
            }
        }
        assertNotNull(resolution);
        assertEquals("4K", resolution.findOption(1).getDisplayName());
        assertEquals("/command/shutter", commandUrls.get("GPCAMERA_SHUTTER"));
        assertTrue(commandsByNetwork.get(GpNetworkType.WIFI).contains("GPCAMERA_MEDIA_LIST"));
        assertEquals(2, results.Filters.size());
    }

    @Test
    public void aHintForACommandTheCameraDoesNotListIsSkipped() throws Exception {
        // The replace only takes effect if the resource contains the exact text "commands": []
        // with that spacing; otherwise the JSON is parsed unchanged.
        String json = new String(context.getResources().openRawResource(R.raw.hd4_01_1_settings).readAllBytes(),
                StandardCharsets.UTF_8).replace("\"commands\": []",
                "\"commands\": [{\"command_key\": \"GPCAMERA_NOT_LISTED\", \"precedence\": 0}]");

        SettingParser.SettingParseResults results = new SettingParser().parseSettingSections(
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), new HashMap<String, String>(),
                new HashMap<GpNetworkType, Set<String>>());

        // The unlisted command hint neither throws nor changes the filter count, which stays at 2.
        assertEquals(2, results.Filters.size());
    }

    @Test
    public void legacySettingsAreGroupedInSectionsWithLabelsFromResources() {
        LegacySettingParser parser = new LegacySettingParser(context, 3, new GpVersion(3, 0, 0));

        Map<SettingSection, ArrayList<GoProSetting>> sections = parser.getSettingSections();
        // getSettingFlatList flattens the grouped sections into one list, whose first entry is the
        // video resolution.
        List<GoProSetting> settings = parser.getSettingFlatList(sections);

        GoProSetting resolution = settings.get(0);
        assertEquals("camera/VV", resolution.getKey());
        // The expected name is read from the same string resource, so the check does not depend on
        // the label's wording.
        assertEquals(context.getString(R.string.setting_video_res), resolution.getDisplayName());
        assertEquals("4K", resolution.findOption(2).getDisplayName());
        assertEquals(2, parser.getBlackLists().size());
    }
}
