package com.torterex.wsdk.domain.camera;

import android.util.Pair;

import com.torterex.wsdk.domain.camera.response.StatusResponseException;

import java.io.IOException;

public interface IHttpClient {
    /**
     * Values are milliseconds, so 5000 is five seconds. SingleConnectionHttpClient restores
     * DEFAULT_CAMERA_SERVICE_TIMEOUT after a temporary timeout.
     */
    public static final int DEFAULT_TIMEOUT = 5000;
    public static final int DEFAULT_CAMERA_SERVICE_TIMEOUT = 5000;

    /**
     * Send a GET to the HttpClient.
     * @param url - request url
     * @param connectTimeoutMillis - desired connect timeout
     * @param readTimeoutMillis - desired read timeout
     * @param responseHandler - object to handle the immediate response
     */
    public <T> HttpResponse<T> send(final String url, final int connectTimeoutMillis, final int readTimeoutMillis, final IHttpResponseHandler<T> responseHandler) throws IOException;

    /**
     * Send a GET to the HttpClient with a timeout
     */
    public Pair<byte[], Integer> sendGETHttpResponse(String url, int connectTimeoutMillis) throws IOException;

    /**
     * Send a exec API HttpRequest
     */
    public void sendToBoss(String hostname, String url, final int connectTimeoutMillis, final int readTimeoutMillis) throws IOException, StatusResponseException;
}
