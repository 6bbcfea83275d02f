/*
 * Sends HTTP GET requests to the camera through one process-wide enum instance. send and
 * sendToBoss open a fresh HttpURLConnection on each call and disconnect it afterwards.
 * sendGETHttpResponse goes through a shared Apache DefaultHttpClient that the constructor builds
 * once and limits to one pooled connection. That client's timeouts live in its params, so the
 * public sendGETHttpResponse is synchronized and restores them after each call. Failures surface
 * as IOExceptions or, through @SneakyThrows, as undeclared checked exceptions.
 */
package com.torterex.wsdk.domain.camera;

import android.text.TextUtils;
import android.util.Pair;

import com.torterex.common.GPStreamUtil;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.response.StatusResponseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import lombok.SneakyThrows;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public enum SingleConnectionHttpClient implements IHttpClient {
    /**
     * The single enum constant is the only instance; the JVM creates it, and its client, when the
     * class is first used.
     */
    Instance;

    public static final String TAG = SingleConnectionHttpClient.class.getSimpleName();

    /**
     * Built for the command port (80) and used only by sendGETHttpResponse; send and sendToBoss
     * bypass it.
     */
    private final DefaultHttpClient mClient;

    SingleConnectionHttpClient() {
        mClient = newInstance(NetworkConstants.CAMERA_CMD_PORT);
    }


    /**
     * Returns the handler's result only for 2xx codes. Any other code gives an HttpResponse with a
     * null body, and the handler never runs. The connection is disconnected in finally, so the
     * handler must read everything it needs before it returns.
     */
    @Override
    public <T> HttpResponse<T> send(final String url, final int connectTimeoutMillis, final int readTimeoutMillis, final IHttpResponseHandler<T> responseHandler) throws IOException {
        HttpURLConnection connection = null;
        Log.i(TAG, "Sending GET to: " + url);

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.addRequestProperty("Cache-Control", "no-cache");
            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);

            final int responseCode = connection.getResponseCode();
            Log.i(TAG, "response code: " + responseCode);
            // getResponseCode returns -1 when the reply is not valid HTTP, and the > 0 test keeps
            // that out. 204 passes because 204 / 100 = 2, but 304 does not.
            if(responseCode > 0 && responseCode / 100 == 2){
                final InputStream responseStream = connection.getInputStream();
                return new HttpResponse<>(responseCode, responseHandler.handleResponse(responseStream));
            }
            else{
                return new HttpResponse<>(responseCode, null);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends a GET, temporarily applying the given timeout when it differs from the default.
     *
     * @return Pair object.  First value is the byte array output.  Second value is the status code of the response
     */
    public final synchronized Pair<byte[], Integer> sendGETHttpResponse(String url, final int connectTimeoutMillis) {
        // Both connect and read timeouts take connectTimeoutMillis. They are set on the shared
        // client params, so calls are serialized on this instance. finally restores the values even
        // when the request throws. The restored DEFAULT_CAMERA_SERVICE_TIMEOUT equals the initial
        // DEFAULT_TIMEOUT only while both are 5000.
        boolean useTempTimeout = connectTimeoutMillis != DEFAULT_CAMERA_SERVICE_TIMEOUT;
        if (useTempTimeout) {
            HttpParams timeoutParams = mClient.getParams();
            HttpConnectionParams.setConnectionTimeout(timeoutParams, connectTimeoutMillis);
            HttpConnectionParams.setSoTimeout(timeoutParams, connectTimeoutMillis);
            mClient.setParams(timeoutParams);
        }
        try {
            // Delegates to the private overload, which reads the body through mClient using the
            // timeouts set at that moment.
            return sendGETHttpResponse(url);
        } finally {
            if (useTempTimeout) {
                HttpParams timeoutParams = mClient.getParams();
                HttpConnectionParams.setConnectionTimeout(timeoutParams, DEFAULT_CAMERA_SERVICE_TIMEOUT);
                HttpConnectionParams.setSoTimeout(timeoutParams, DEFAULT_CAMERA_SERVICE_TIMEOUT);
                mClient.setParams(timeoutParams);
            }
        }
    }

    @SneakyThrows
    private final Pair<byte[], Integer> sendGETHttpResponse(String url) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = null;
        org.apache.http.HttpResponse response;
        byte[] bytes = new byte[0];
        try {
            // Enable HTTP keep-alive
            System.setProperty("http.keepAlive", "true");
            HttpGet request = new HttpGet(url);
            response = mClient.execute(request);

            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode / 100 != 2) {
                // Aborting releases the pool's only connection without reading the body. The
                // caller gets an empty byte array with the code, for example (new byte[0], 404).
                request.abort();
                return new Pair<byte[], Integer>(bytes, responseCode);
            }

            // getContentLength is -1 when the length is unknown, so the buffer falls back to 4096
            // bytes; a length of 100 gives a 100-byte buffer. The buffer size only sets the chunk
            // size, because the loop reads until the end of the stream either way.
            int length = (int) response.getEntity().getContentLength();
            final int defaultLength = 1024 * 4;
            if (length <= 0) length = defaultLength;
            int count;
            in = response.getEntity().getContent();
            byte[] data = new byte[length];
            while ((count = in.read(data, 0, length)) != -1) {
                out.write(data, 0, count);
            }
            out.flush();
            bytes = out.toByteArray();

            return new Pair<byte[], Integer>(bytes, responseCode);
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (SocketException e) {
            // Timeouts may surface as a SocketException whose message contains ETIMEDOUT
            String msg = e.getMessage();
            // This is rethrown as SocketTimeoutException so callers can handle it like the
            // timeouts caught above. Any other SocketException becomes a plain Exception that
            // keeps only the message.
            if (!TextUtils.isEmpty(msg) && msg.contains("ETIMEDOUT")) {
                throw new SocketTimeoutException(e.getMessage());
            } else {
                throw new Exception(e.getMessage());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // Closing the content stream also hands the single pooled connection back to the
            // manager, so the next request can use it.
            GPStreamUtil.closeQuietly(in);
            GPStreamUtil.closeQuietly(out);
        }

    }

    @Override
    @SneakyThrows
    public void sendToBoss(final String hostname, final String url, final int connectTimeoutMillis, final int readTimeoutMillis) {
        HttpURLConnection connection = null;
        try {
            final String filePath = "http://" + hostname + ":" + NetworkConstants.LINUX_APP_PORT + url;
            Log.i(TAG, "sendGpExec " + filePath);
            connection = (HttpURLConnection) new URL(filePath).openConnection();
            connection.addRequestProperty("Cache-Control", "no-cache");
            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);

            int responseCode = connection.getResponseCode();
            // Only codes of 400 and above count as errors; 2xx and 3xx replies both go on to read
            // the body.
            if (responseCode >= 400) {
                throw new IOException("sendGET HTTP error " + responseCode);
            }
            final String response = GPStreamUtil.readString(connection.getInputStream());
            // The body is parsed into a StatusResponseException through fill. A status of 0
            // returns normally, and any other status throws that same object.
            final StatusResponseException exception = new StatusResponseException().fill(response);
            if (exception.getStatus() != 0) {
                Log.e(TAG, "gpExec error status " + exception.getStatus());
                throw exception;
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    /**
     * Registering the scheme on port makes it the default for http URLs that name no port. Only
     * the http scheme is registered, so this client does not support https URLs.
     */
    private static DefaultHttpClient newInstance(final int port) {
        HttpParams params = new BasicHttpParams();

        // Turn off stale checking.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        // connectTimeout & readTimeout are the 2 main ones used
        // connectTimeout: wait for individual connections for a session
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT);
        // readTimeout: the timeout to read data from an established connection
        HttpConnectionParams.setSoTimeout(params, DEFAULT_TIMEOUT);

        // Use HTTP/1.1 and register the http scheme.
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        // Expect: 100-continue applies only to requests that carry a body, and the GETs sent here
        // carry none.
        HttpProtocolParams.setUseExpectContinue(params, true);

        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), port));

        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // Only a single connection is allowed at a time.
        ConnManagerParams.setMaxTotalConnections(params, 1);
        // With at most one connection, a second thread's request waits in the manager until the
        // first is released. This is why sendGETHttpResponse aborts non-2xx requests and closes
        // the content stream.
        final ThreadSafeClientConnManager conman = new ThreadSafeClientConnManager(params, schemeRegistry);

        DefaultHttpClient client = new DefaultHttpClient(conman, params);
        // Routes follow the system's proxy selection (ProxySelector), as HttpURLConnection's do.
        client.setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, null));
        return client;
    }
}
