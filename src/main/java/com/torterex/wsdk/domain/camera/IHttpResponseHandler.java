package com.torterex.wsdk.domain.camera;

import java.io.InputStream;

/**
 * Interface definition for passing a callback into IHttpClient#send
 */

public interface IHttpResponseHandler<T> {
    /**
     * The result becomes the HttpResponse body. SingleConnectionHttpClient calls this only for 2xx
     * responses.
     */
    public T handleResponse(final InputStream response);
}
