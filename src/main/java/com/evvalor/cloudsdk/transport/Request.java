/*
 * Base for all HTTP requests: subclasses fill params and headers, execute opens the connection,
 * and the accessors then read from it. read and checkStatus accept 2xx or caller-listed codes,
 * deserialize with Jackson, and always disconnect afterwards; on other codes every registered
 * listener sees the request before UnexpectedStatusException is thrown. listeners is one static
 * list shared by all requests.
 */
package com.evvalor.cloudsdk.transport;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.common.io.CharStreams;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.UnexpectedStatusException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import io.reactivex.functions.Consumer;
import lombok.SneakyThrows;

public abstract class Request {

    public static final LinkedList<Consumer<Request>> listeners = new LinkedList<>();
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected HttpURLConnection connection;
    protected boolean debug;

    public static void addListener(Consumer<Request> listener) {
        listeners.add(listener);
    }

    public Request() {
        // Insertion order is kept, so query params and headers go out in the order they were
        // added.
        this.params = new LinkedHashMap<>();
        this.headers = new LinkedHashMap<>();
    }

    public abstract void execute();

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void addHeader(String key, Integer value) {
        headers.put(key, value.toString());
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * After disconnect the connection field is null, so response accessors must be used before it
     * or before read.
     */
    public void disconnect() {
        connection.disconnect();
        connection = null;
    }

    @SneakyThrows
    public InputStream getInputStream() {
        return connection.getInputStream();
    }

    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    public String getBody() throws IOException {
        return CharStreams.toString(new InputStreamReader(connection.getInputStream(), "UTF-8"));
    }

    @SneakyThrows
    public JsonNode getJson() {
        return new ObjectMapper().readValue(connection.getInputStream(), JsonNode.class);
    }

    @SneakyThrows
    public int getResponseCode() {
        return connection.getResponseCode();
    }

    @SneakyThrows
    public String getResponseMessage() {
        return connection.getResponseMessage();
    }

    public String getHeader(String name) {
        return connection.getHeaderField(name);
    }

    /**
     * Keys and values are URL-encoded as UTF-8 and a null becomes the text null; for a = x y and b
     * = null the result is a=x+y&b=null.
     */
    public String buildQuery() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            builder.append(String.format("%s=%s",
                    URLEncoder.encode(nullSafe(entry.getKey()), "UTF-8"),
                    URLEncoder.encode(nullSafe(entry.getValue()), "UTF-8")));

            if (it.hasNext()) {
                builder.append("&");
            }
        }
        return builder.toString();
    }

    public void checkAuthorized() throws NotAuthorizedException {
        try {
            // Asking for the response code sends the request and waits for the reply.
            int response = getResponseCode();
            if (response == 401) {
                throw new NotAuthorizedException();
            }
        } catch (IOException e) {
            if (e.getMessage() != null && e.getMessage().contains("authentication")) {
                // An IOException mentioning authentication is treated as a 401.
                throw new NotAuthorizedException();
            } else {
                throw e;
            }
        }
    }

    public void checkStatus(int... codes) {
        // The cast selects the JavaType overload, and a null type makes readValue return null, so
        // this only validates the status and disconnects.
        this.read((JavaType) null, codes);
    }

    public <T> T read(Class<T> c, int... codes) {
        return read(TypeFactory.defaultInstance().constructType(c), codes);
    }

    @SneakyThrows
    public <T> T read(JavaType type, int... codes) {
        try {
            if (isSuccess()) {
                return readValue(type);
            }

            // For a listed non-2xx code, such as 404, the body is deserialized from the error
            // stream.
            for (int code : codes) {
                if (this.getResponseCode() == code) {
                    return readValue(type);
                }
            }

            // Listeners run before the exception is thrown, and an exception from a listener
            // propagates in its place.
            for (Consumer<Request> listener : Request.listeners) {
                listener.accept(this);
            }

            throw new UnexpectedStatusException(this);
        } finally {
            // The finally block disconnects on success, matched code and failure alike.
            disconnect();
        }
    }

    private <T> T readValue(JavaType type) throws IOException {
        if (type != null) {
            // The success check picks the stream: 2xx reads the input stream, anything else the
            // error stream.
            return new ObjectMapper().<T>readValue(isSuccess() ? getInputStream() : getErrorStream(), type);
        }
        return null;
    }

    public boolean isSuccess() {
        // Success means a status from 200 to 299 inclusive.
        return getResponseCode() >= 200 && getResponseCode() < 300;
    }

    private String nullSafe(String value) {
        return value == null ? "null" : value;
    }
}
