/*
 * Opens HttpURLConnection objects through one shared OkHttp-backed URL factory, built once in the
 * static initializer.
 */
package com.evvalor.cloudsdk.transport;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

public class ConnectionFactory {
    private static final OkUrlFactory client;
    static {
        client = new OkUrlFactory(new OkHttpClient());
    }

    private static Map<String,HttpURLConnection> connections = new HashMap<>();

    @SneakyThrows
    public static HttpURLConnection open(String url) {
        // A connection stored under the exact URL string is reused; otherwise the shared factory
        // opens a new one.
        if(connections.get(url) != null)
        {
            return connections.get(url);
        }
        else return client.open(new URL(url));
    }
}
