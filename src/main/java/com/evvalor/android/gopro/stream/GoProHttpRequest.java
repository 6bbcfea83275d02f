/*
 * Sends a GET to a camera URL and treats any 2xx response as success, throwing IOException
 * otherwise. On Lollipop and later, execute binds the process to the Wi-Fi network through
 * ProcessNetworkBinder before connecting. It unbinds in its finally block, so the binding is
 * undone even when the request fails. The response body is never read, and the connection is
 * closed before execute returns.
 */
package com.evvalor.android.gopro.stream;

import android.content.Context;
import android.os.Build;

import com.evvalor.android.gopro.ProcessNetworkBinder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class GoProHttpRequest {
    private static final int CONNECTION_TIMEOUT_MS = 15000;

    protected Context context;
    protected ProcessNetworkBinder binder;
    protected HttpURLConnection connection;
    protected String url;
    protected int connectTimeout = CONNECTION_TIMEOUT_MS;

    public GoProHttpRequest(
            Context context,
            String url) {
        this.context = context;
        this.url = url;

        binder = new ProcessNetworkBinder(this.context);
    }

    public GoProHttpRequest setConnectTimeout(int connectTimeoutMs) {
        this.connectTimeout = connectTimeoutMs;
        return this;
    }

    public void execute() throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            binder.bindToWifiNetwork();
        }

        try {
            URL connectionUrl = new URL(url);
            connection = (HttpURLConnection)connectionUrl.openConnection();
            connection.setDoInput(true);
            // Only the connect timeout can be changed through setConnectTimeout. Reads always time
            // out after 15 seconds.
            connection.setReadTimeout(CONNECTION_TIMEOUT_MS);
            connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("User-Agent", "TechSmith Android GoPro Library");
            connection.setRequestProperty("Content-Type", "text/plain");
            connection.setRequestProperty("Accept", "*/*");
            // getResponseCode inside isSuccessful is what actually sends the request, so no
            // explicit connect call is needed.
            if (!isSuccessful()) {
                throw new IOException("Request returned unexpected response code");
            }
        } finally {
            // connection is still null if the URL is malformed or openConnection throws, and then
            // disconnect is skipped.
            if (connection != null) {
                disconnect();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                binder.unbindNetwork();
            }
        }
    }

    public boolean isSuccessful() throws IOException {
        // Codes 200 through 299 pass. For example, 204 succeeds and 302 fails.
        return connection.getResponseCode() >= HttpURLConnection.HTTP_OK &&
                connection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE;
    }

    public void disconnect() {
        connection.disconnect();
        connection = null;
    }
}
