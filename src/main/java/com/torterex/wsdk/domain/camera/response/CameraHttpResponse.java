/*
 * Holds a camera HTTP status code and raw body bytes, with shared FAIL (status 0) and TIMEOUT
 * (status -1) instances whose bodies are empty.
 */
package com.torterex.wsdk.domain.camera.response;

/**
 * Http response from camera.
 */
public class CameraHttpResponse {

    public static final CameraHttpResponse FAIL = new CameraHttpResponse(0, new byte[0]);
    public static final CameraHttpResponse TIMEOUT = new CameraHttpResponse(-1, new byte[0]);

    private final int mStatusCode;
    private final byte[] mResponse;

    public CameraHttpResponse(int statusCode, byte[] response) {
        mStatusCode = statusCode;
        mResponse = response;
    }

    public boolean isSuccess() {
        // Integer division keeps only the hundreds digit, so 200 and 204 pass, while 404, FAIL's 0
        // and TIMEOUT's -1 (because -1 / 100 is 0) do not.
        return (mStatusCode / 100) == 2;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public byte[] getResponse() {
        return mResponse;
    }
}
