/*
 * Stands in for the action camera (a device): a small HTTP server on 127.0.0.1 that answers the
 * camera's gpControl commands the app and its camera SDK send (status, camera info and settings,
 * media list, shutter, mode) and serves the clips on its card. The camera is reached at a fixed
 * address, 10.5.5.9, on its own Wi-Fi; here the setting gopro.camera.address (a system property,
 * host:port) points that address at the stand-in. Live preview (UDP) is not stood in for.
 */
package com.evvalor.gopro.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * {@code new CameraStandIn().start()} starts the camera on a free port and points the camera's
 * address at it. Recording is started and stopped with the shutter command; stopping puts a new
 * clip on the card (folder 100GOPRO). {@link #addVideo} puts a clip there directly.
 */
public class CameraStandIn {
    /** The setting: where the camera's fixed address is reached, as host:port. */
    public static final String ADDRESS_PROPERTY = "gopro.camera.address";
    /** The address the camera has on its own Wi-Fi. */
    public static final String CAMERA_HOST = "10.5.5.9";
    private static final String FOLDER = "100GOPRO";

    private final Map<String, byte[]> clips = Collections.synchronizedMap(new LinkedHashMap<>());
    private HttpServer server;
    private volatile boolean recording;
    private volatile long recordingStart;
    private volatile int modeGroup;

    public CameraStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        routeCameraAddress("127.0.0.1:" + getPort());
        return this;
    }

    public void stop() {
        server.stop(0);
        // Nothing answers there: what the app still sends to the camera finds it gone.
        System.setProperty(ADDRESS_PROPERTY, "127.0.0.1:1");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Puts a clip on the card; its path on the camera is 100GOPRO/name.
     */
    public void addVideo(String name, byte[] content) {
        clips.put(name, content);
    }

    public boolean isRecording() {
        return recording;
    }

    /** The mode the camera is in: 0 video, 1 photo, 2 multi-shot. */
    public int getModeGroup() {
        return modeGroup;
    }

    /**
     * Sets the address setting and makes HTTP to the camera's address go there (as to an HTTP
     * proxy), so nothing is sent to 10.5.5.9 itself.
     */
    public static synchronized void routeCameraAddress(String hostAndPort) {
        System.setProperty(ADDRESS_PROPERTY, hostAndPort);
        if (!(ProxySelector.getDefault() instanceof CameraRoute)) {
            ProxySelector.setDefault(new CameraRoute(ProxySelector.getDefault()));
        }
    }

    private static class CameraRoute extends ProxySelector {
        private final ProxySelector next;

        CameraRoute(ProxySelector next) {
            this.next = next;
        }

        @Override
        public List<Proxy> select(URI uri) {
            String address = System.getProperty(ADDRESS_PROPERTY);
            if (address != null && CAMERA_HOST.equals(uri.getHost())) {
                int colon = address.lastIndexOf(':');
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                        address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)))));
            }
            return next != null ? next.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
            if (next != null) {
                next.connectFailed(uri, address, e);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        try {
            if (path.equals("/gp/gpControl/status")) {
                reply(exchange, 200, "application/json", status());
            } else if (path.equals("/gp/gpControl/info")) {
                reply(exchange, 200, "application/json", "{\"info\":" + info() + "}");
            } else if (path.equals("/gp/gpControl") || path.equals("/gp/gpControl/")) {
                reply(exchange, 200, "application/json", settings());
            } else if (path.equals("/gp/gpControl/command/shutter")) {
                shutter("1".equals(parameter(query, "p")));
                reply(exchange, 200, "application/json", "{}");
            } else if (path.equals("/gp/gpControl/command/mode")) {
                modeGroup = Integer.parseInt(parameter(query, "p"));
                reply(exchange, 200, "application/json", "{}");
            } else if (path.equals("/gp/gpControl/command/sub_mode")) {
                modeGroup = Integer.parseInt(parameter(query, "mode"));
                reply(exchange, 200, "application/json", "{}");
            } else if (path.startsWith("/gp/gpControl/")) {
                // Other commands (sub mode, settings, stream restart...) are accepted as done.
                reply(exchange, 200, "application/json", "{}");
            } else if (path.equals("/bacpac/cv")) {
                // result 0, protocol 1, model 13 (a gpControl camera), id, boot loader, revision,
                // firmware, Wi-Fi MAC, then the SSID with its length in front
                reply(exchange, 200, "application/octet-stream", new byte[]{0, 1, 13, 'S', 'I', 1, 0, 0, 0, 1, 1, 0,
                        2, 0, 0, 0, 0, (byte) 0xaa, 10, 'G', 'P', '-', 'S', 'T', 'A', 'N', 'D', 'I', 'N'});
            } else if (path.equals("/gp/gpMediaList")) {
                reply(exchange, 200, "application/json", mediaList());
            } else if (path.toLowerCase(Locale.US).startsWith("/videos/dcim/" + FOLDER.toLowerCase(Locale.US) + "/")) {
                byte[] clip = clips.get(path.substring(path.lastIndexOf('/') + 1));
                if (clip == null) {
                    reply(exchange, 404, "text/plain", "no such clip");
                } else {
                    reply(exchange, 200, "video/mp4", clip);
                }
            } else {
                reply(exchange, 404, "text/plain", "unknown command " + path);
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private synchronized void shutter(boolean on) {
        if (on && !recording) {
            recording = true;
            recordingStart = System.currentTimeMillis();
        } else if (!on && recording) {
            recording = false;
            addVideo(String.format(Locale.US, "GOPR%04d.MP4", clips.size() + 1),
                    ("clip recorded at " + recordingStart).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String status() {
        long seconds = recording ? (System.currentTimeMillis() - recordingStart) / 1000 : 0;
        // 1 battery present, 2 battery level, 8 busy, 10 encoding (recording), 13 recording
        // seconds, 31 clients, 34 photos left, 35 video seconds left, 38 photos, 39 videos,
        // 43 mode, 44 sub mode, 60 the next poll in ms.
        return "{\"status\":{\"1\":1,\"2\":3,\"8\":0,\"10\":" + (recording ? 1 : 0) + ",\"13\":" + seconds
                + ",\"31\":1,\"34\":999,\"35\":7200,\"38\":0,\"39\":" + clips.size() + ",\"43\":" + modeGroup
                + ",\"44\":0,\"60\":500},\"settings\":{\"2\":9,\"3\":8}}";
    }

    private static String info() {
        return "{\"model_number\":13,\"model_name\":\"HERO4 Silver\",\"firmware_version\":\"HD4.01.01.00.00\","
                + "\"serial_number\":\"STANDIN0001\",\"board_type\":\"0x05\",\"ap_mac\":\"0200000000aa\","
                + "\"ap_ssid\":\"GP-STANDIN\",\"ap_has_default_credentials\":\"0\"}";
    }

    /** The settings JSON of the camera's firmware (HD4.01), the one the app bundles. */
    private static String settings() throws IOException {
        return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                "src/main/res/raw/hd4_01_1_settings.json")), StandardCharsets.UTF_8);
    }

    private String mediaList() {
        StringBuilder files = new StringBuilder();
        synchronized (clips) {
            for (Map.Entry<String, byte[]> clip : clips.entrySet()) {
                if (files.length() > 0) {
                    files.append(',');
                }
                files.append("{\"n\":\"").append(clip.getKey()).append("\",\"cre\":\"1500000000\",\"mod\":\"1500000000\",\"s\":\"")
                        .append(clip.getValue().length).append("\"}");
            }
        }
        return "{\"id\":\"1\",\"media\":[{\"d\":\"" + FOLDER + "\",\"fs\":[" + files + "]}]}";
    }

    private static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        throw new IllegalArgumentException("missing parameter " + name);
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        reply(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
