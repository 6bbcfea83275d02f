/*
 * Probes a URL for an HTTP 401 response and pulls the scheme word out of an authentication
 * challenge line.
 */
package com.torterex.wsdk.domain.camera.network.wifipair;

import java.net.HttpURLConnection;
import java.net.URL;

class DigestAuthenticator
{
    private static final String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
    /**
     * Connect timeout in milliseconds (2000); no read timeout is set, so only the connect phase is
     * bounded.
     */
    private static final int DIGEST_TIMEOUT = 2 * 1000;

    /**
     * Reading the input stream sends the request. The connection is returned only when that
     * completes and the status is 401; any other status or any exception gives null.
     */
    public HttpURLConnection getHttpURLConnectionWithDigestAuth(String urlStr, String userName, String password)
    {
        try
        {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(DIGEST_TIMEOUT);

            // making an http call.
            conn.getInputStream();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                conn.getHeaderField(HEADER_WWW_AUTHENTICATE);
                return conn;
            }
        }
        catch (Exception e)
        {
            // any failure yields no connection
        }
        return null;
    }

    /**
     * Splits the trimmed line at its first space and returns the part before it, so "Digest
     * realm=cam" yields "Digest"; a line with no space yields null.
     */
    private String getChallenge(String challengeLine) {
        final String trimmedChallengeLine = challengeLine.trim();
        int firstSpace = trimmedChallengeLine.indexOf(' ');
        if (firstSpace < 0) {
            return null;
        } else {
            final String authScheme = trimmedChallengeLine.substring(0, firstSpace).trim();
            String authParams = trimmedChallengeLine.substring(firstSpace + 1);
            return authScheme;
        }
    }

}
