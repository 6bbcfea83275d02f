package com.torterex.wsdk.domain.camera;

/**
 * Constitutes a http response object.  Contains the response code, and a body of T.
 * Body will be null if the response is not successful
 *
 * @param <T> - class type of body
 */
public class HttpResponse<T> {
    private final int mResponseCode;
    private final T mBody;

    /**
     * Shared failure instance with code -1 and no body. isSuccess is false for it.
     */
    public static HttpResponse FAIL = new HttpResponse(-1, null);

    public HttpResponse(final int code, T body){
        mResponseCode = code;
        mBody = body;
    }

    public boolean isSuccess(){
        // Integer division makes every 2xx code succeed. 299 passes, while 300 and -1 fail.
        return mResponseCode / 100 == 2;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public T getBody(){
        return mBody;
    }

}
