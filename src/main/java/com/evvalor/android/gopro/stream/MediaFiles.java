/*
 * Groups Callable wrappers for HTTP calls to the camera at a fixed address: one downloads the
 * binary status and decodes it into a CameraStatus, one sends a shutter command, and one sends a
 * mode command before the shutter. Each call() just delegates to its fetch or send method, so they
 * can run on an executor or be called directly. On Lollipop and newer the status fetch binds the
 * process to the Wi-Fi network for the request and unbinds it when done.
 */
package com.evvalor.android.gopro.stream;

import android.content.Context;
import android.os.Build;

import com.evvalor.android.gopro.ProcessNetworkBinder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class MediaFiles {
    private static final List<String> EXTENSIONS = Arrays.asList(".lrv", ".thm", ".jpg", ".sav");
    public static class StatusFetcher implements Callable {
        protected Context context;

        public StatusFetcher(Context context) {
            this.context = context;
        }

        @Override
        public Object call() throws IOException {
            return fetch();
        }

        public CameraStatus fetch() throws IOException {
            ProcessNetworkBinder binder = null;
            // Below Lollipop binder stays null; the finally block checks the same condition, so
            // unbinding only happens when binding did.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                binder = new ProcessNetworkBinder(context);
                binder.bindToWifiNetwork();
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://10.5.5.9/camera/se").openConnection();
            c.setDoInput(true);
            c.setReadTimeout(15000);
            c.setConnectTimeout(15000);
            c.setRequestMethod("GET");
            c.setRequestProperty("Content-Type", "application/octet-stream");
            try {
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Request returned unexpected response code");
                }
                // Is -1 when the server sends no length, and the truncation check below is then
                // skipped.
                int bytesAvailable = c.getContentLength();
                InputStream stream = c.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                // Reads to end of stream in 4096-byte chunks instead of trusting the declared
                // length; e.g. a 300-byte body arrives as one read of 300, then -1.
                while ((read = stream.read(chunk)) != -1) {
                    out.write(chunk, 0, read);
                }
                byte[] buffer = out.toByteArray();
                // A declared length of 100 with only 80 bytes received fails here rather than
                // decoding a short array.
                if (bytesAvailable >= 0 && buffer.length < bytesAvailable) {
                    throw new IOException("Response ended before the expected content length");
                }
                return new CameraStatus(buffer);
            } finally {
                // Runs after success and after any exception, so the connection is released and
                // the network binding undone either way.
                c.disconnect();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    binder.unbindNetwork();
                }
            }
        }
    }
    public static class ShutterCommand implements Callable {
        protected Context context;

        public ShutterCommand(Context context) {
            this.context = context;
        }

        @Override
        public Object call() throws IOException {
            return send();
        }

        public Void send() throws IOException {
            // Sends one request with p=0 and returns null; an IOException from execute() reaches
            // the caller.
            GoProRequest modeRequest = new GoProRequest(context, "http://10.5.5.9/gp/gpControl/command/shutter?p=0");
            modeRequest.execute();
            return null;
        }
    }
    public static class ShutterWithModeCommand implements Callable {
        protected Context context;

        public ShutterWithModeCommand(Context context) {
            this.context = context;
        }

        @Override
        public Object call() throws IOException {
            return send();
        }

        public Void send() throws IOException {
            GoProRequest modeRequest = new GoProRequest(context, "http://10.5.5.9/gp/gpControl/command/mode?p=0");
            modeRequest.execute();
            // Give the GoPro a chance to change modes
            try { Thread.sleep(250); } catch (InterruptedException ex) { ex.printStackTrace(); }
            GoProRequest shutterRequest = new GoProRequest(context, "http://10.5.5.9/gp/gpControl/command/shutter?p=1");
            // An interrupt during the wait is only printed, so the shutter request is still sent.
            shutterRequest.execute();
            return null;
        }
    }
}
