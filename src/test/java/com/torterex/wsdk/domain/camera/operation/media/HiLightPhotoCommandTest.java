/*
 * Sends a HiLightPhotoCommand through a GpControlHttpCommandSender pointed at a JDK HttpServer on
 * a local ephemeral port. The server records every request URI and answers 200. The test checks
 * that the command reports success and that exactly one request reached the photo tag_moment path,
 * carrying the file path and tag_enable=1.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torterex.wsdk.domain.camera.SingleConnectionHttpClient;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A photo HiLight reaches the camera's photo tag command, which a local stand-in records. */
@RunWith(RobolectricTestRunner.class)
public class HiLightPhotoCommandTest {

    @Test
    public void aPhotoIsTaggedThroughThePhotoCommand() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> requests = new ArrayList<>();
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // A length of -1 means the response has no body; close ends the exchange so the client
            // is not left waiting.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            GpControlHttpCommandSender sender = new GpControlHttpCommandSender(RuntimeEnvironment.getApplication(),
                    "127.0.0.1:" + server.getAddress().getPort(), "d8:96:85:00:00:01", SingleConnectionHttpClient.Instance);

            assertTrue(new HiLightPhotoCommand("100GOPRO/GOPR0001.JPG").execute(sender).isSuccess());
            assertEquals(1, requests.size());
            // endsWith ignores any prefix the sender puts before the path, and passing the URI as
            // the failure message shows what was sent on a mismatch.
            assertTrue(requests.get(0), requests.get(0).endsWith(
                    "/command/storage/tag_moment/playback/photo?p=100GOPRO/GOPR0001.JPG&tag_enable=1"));
        } finally {
            server.stop(0);
        }
    }
}
