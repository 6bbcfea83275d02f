/*
 * Wraps one HttpURLConnection for a body-carrying request: prepare opens and configures it, write
 * streams the payload, and getConnection hands it back for reading the response. prepare must run
 * before write or getConnection, since the connection is only assigned there. HttpMethod pairs
 * each verb with whether the connection reads input and accepts output.
 */
package com.evvalor.cloudsdk.transport;

import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.Map;

import lombok.SneakyThrows;

public class HttpRequest {
    private HttpURLConnection connection;
    private final String url;
    private final HttpMethod method;

    public HttpRequest(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public void prepare(String contentType, Collection<Map.Entry<String, String>> headers) {
        connection = ConnectionFactory.open(url);
        for (Map.Entry<String, String> header : headers) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }

        try {
            // Any exception from setting the verb is rethrown wrapped in a RuntimeException.
            connection.setRequestMethod(method.name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // 初始化Connection
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setDoInput(method.doInput);
        connection.setDoOutput(method.doOutput);

        // These defaults are set after the caller's headers, so they replace any caller value for
        // the same four names, unlike GetRequest.
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("User-Agent", "TechSmith Android Cloud SDK v1.0");
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("Accept", "*/*");
    }

    @SneakyThrows
    public void write(String str) {
        byte[] bytes = str.getBytes("UTF-8");
        write(bytes, 0, bytes.length);
    }

    @SneakyThrows
    public void write(byte[] bytes, int off, int len) {
        // DELETE has doOutput false, so writing to it throws UnsupportedOperationException.
        if (method.doOutput) {
            connection.getOutputStream().write(bytes, off, len);
        } else {
            throw new UnsupportedOperationException(String.format("%s does not support writing payloads", method.getClass().getSimpleName()));
        }
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    /**
     * Predefined verbs: DELETE neither reads nor writes a body, while POST, PATCH and PUT do both.
     */
    public static class HttpMethod {
        public static final HttpMethod DELETE = new HttpMethod("DELETE", false, false);
        public static final HttpMethod POST = new HttpMethod("POST", true, true);
        public static final HttpMethod PATCH = new HttpMethod("PATCH", true, true);
        public static final HttpMethod PUT = new HttpMethod("PUT", true, true);

        public final String name;
        public final boolean doInput;
        public final boolean doOutput;

        public HttpMethod(String name, boolean doInput, boolean doOutput) {
            this.name = name;
            this.doInput = doInput;
            this.doOutput = doOutput;
        }
    }
}
