/*
 * Polls a local HttpServer that returns fixed gpControl status JSON, then checks that the
 * GoProCamera fields and selected settings change to match. The server starts before each test and
 * stops after it. A helper builds a camera from hardware info and parsed settings, with empty
 * maps, no capabilities and EMPTY collaborators. The poll command fetches through a
 * GpControlHttpStatusUpdater and writes the results into that camera. A second test sets a raw
 * battery value on a model 1 camera and reads the level back.
 */
package com.torterex.wsdk.domain.camera.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.CameraCapability;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.SingleConnectionHttpClient;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;
import com.torterex.wsdk.domain.camera.setting.SettingParser;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A status poll against a local server standing in for the camera updates the camera's fields. */
@RunWith(RobolectricTestRunner.class)
public class GpControlStatusTest {

    /**
     * Status and settings are separate objects with their own numeric keys, so the same key can
     * appear in both with different meanings.
     */
    private static final String STATUS = "{\"status\":{\"8\":1,\"2\":3,\"34\":120,\"35\":3600,\"31\":1},"
            + "\"settings\":{\"2\":1,\"3\":8}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startCamera() throws Exception {
        // Port 0 picks a free port; the poll URL is built from it later.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gp/gpControl/status", exchange -> {
            byte[] body = STATUS.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent, so the client reads a fixed-length response.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopCamera() {
        server.stop(0);
    }

    /** A camera with this hardware and these settings, commanded over HTTP at this machine. */
    private GoProCamera camera(CameraHardwareInfo hardware, SettingParser.SettingParseResults settings) {
        CameraDefinition definition = new CameraDefinition(hardware,
                new HashMap<String, String>(), new HashMap<GpNetworkType, Set<String>>(),
                EnumSet.noneOf(CameraCapability.class), ICameraModeMapper.EMPTY, 100000);
        // Settings is a public field set after construction; passing null, as the battery test
        // does, leaves the camera without parsed settings.
        definition.Settings = settings;
        return new GoProCamera(context,
                new GpControlHttpCommandSender(context, "127.0.0.1", "", SingleConnectionHttpClient.Instance),
                IStatusUpdater.EMPTY, IRadioInfoState.EMPTY, definition, ICameraNetworkMonitor.EMPTY);
    }

    @Test
    public void statusPollUpdatesCameraFieldsAndSettings() {
        SettingParser.SettingParseResults settings = new SettingParser().parseSettingSections(
                context.getResources().openRawResource(R.raw.hd4_01_1_settings),
                new HashMap<String, String>(), new HashMap<GpNetworkType, Set<String>>());
        GoProCamera camera = camera(new CameraHardwareInfo.Builder().build(), settings);

        StandardStatusCommand.UpdateStatusGpControl poll = new StandardStatusCommand.UpdateStatusGpControl(camera,
                ICameraModeMapper.EMPTY,
                "http://%1$s:" + server.getAddress().getPort() + "/gp/gpControl/status");
        poll.setUpdater(new GpControlHttpStatusUpdater(context, "camera", IDisconnectionMonitor.EMPTY,
                ICameraNetworkMonitor.EMPTY, SingleConnectionHttpClient.Instance, false));
        // The assertions follow call directly, so the poll and the camera update complete within
        // it.
        poll.call();

        assertTrue(camera.isCameraOn());
        assertTrue(camera.isCameraBusy());
        // The 3 is the value of status key 2, the only status set to 3.
        assertEquals(3, camera.getCameraBatteryLevelRaw());
        assertEquals(120, camera.getPhotosAvailable());
        // The 3600 from status key 35 becomes 60, that is 3600 / 60.
        assertEquals(60, camera.getVideoAvailable());
        // Setting 2 is 1, which the parsed settings name 4K.
        assertEquals("4K", camera.getSettingSelectedText("2"));
        // 4K leaves only 30 and 25 fps, by the settings' filter
        List<Integer> fps = new ArrayList<>();
        camera.findSetting("3").getOptions().forEach(option -> fps.add(option.getValue()));
        // The current value of setting 3 is 8, one of the two options left.
        assertEquals(List.of(8, 9), fps);
        // status 31 is a status, not setting 31
        assertFalse(camera.getExtendedSettings().containsKey("31"));
    }

    @Test
    public void aChargingModelOneCameraShowsAFullBattery() {
        GoProCamera camera = camera(new CameraHardwareInfo.Builder().setModelNumber(1).build(), null);

        // model 1 reports a percentage, with bit 7 set while charging
        camera.setCameraBatteryLevel(0x80 | 5);

        // 0x80 | 5 is 133, the charging bit plus 5, and the level read back is 3.
        assertEquals(3, camera.getCameraBatteryLevel());
    }
}
