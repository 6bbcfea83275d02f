package com.torterex.wsdk.domain.camera.network.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torterex.wsdk.domain.camera.SingleConnectionHttpClient;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A legacy camera's binary BacPac status, served by a local stand-in, is read field by field. */
@RunWith(RobolectricTestRunner.class)
public class LegacyCameraCommandSenderTest {

    private HttpServer server;

    @After
    public void stopCamera() {
        server.stop(0);
    }

    @Test
    public void bacpacStatusIsReadWithTheCamerasPassword() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // result 0, then the password "pw" with its length in front
        serve("/bacpac/sd", new byte[]{0, 2, 'p', 'w'});
        // result 0, battery 80, wifi mode, bt mode, rssi 3, shutter, auto off, audio, file server,
        // camera power 1, i2c error, camera ready 1, model, protocol, attached 1, boss ready 0
        serve("/bacpac/se", new byte[]{0, 80, 1, 0, 3, 0, 0, 0, 0, 1, 0, 1, 2, 1, 1, 0});
        server.start();

        LegacyCameraCommandSender sender = new LegacyCameraCommandSender(RuntimeEnvironment.getApplication(),
                "127.0.0.1", server.getAddress().getPort(), SingleConnectionHttpClient.Instance);
        BacPacStatus status = sender.getBacpacStatus();

        assertEquals(80, status.getBacPacBattery());
        assertEquals(3, status.getRSSI());
        assertTrue(status.isCameraPowerOn());
        assertTrue(status.isCameraReady());
        assertTrue(status.isCameraAttached());
        assertFalse(status.isBOSSReady());
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            boolean authorised = path.equals("/bacpac/sd") || "t=pw".equals(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(authorised ? 200 : 403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
