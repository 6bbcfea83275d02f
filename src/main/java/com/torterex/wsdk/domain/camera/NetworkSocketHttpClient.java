/*
 * Opens two sockets to one camera address through a specific Android Network, one on the command
 * port and one on the Linux app port. close shuts both sockets down together.
 */
package com.torterex.wsdk.domain.camera;

import android.net.Network;
import android.util.Pair;

import com.torterex.common.GPStreamUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class NetworkSocketHttpClient implements IHttpClient {
    private final Socket mStandardSocket;
    private final Socket mLinuxSocket;

    public NetworkSocketHttpClient(final Network network, final InetAddress inetAddress) throws IOException {
        mStandardSocket = network.getSocketFactory().createSocket(inetAddress, NetworkConstants.CAMERA_CMD_PORT);
        // If the second socket fails, the first is closed before the exception propagates, so a
        // failed construction leaves no socket open.
        try {
            mLinuxSocket = network.getSocketFactory().createSocket(inetAddress, NetworkConstants.LINUX_APP_PORT);
        } catch (IOException e) {
            GPStreamUtil.closeQuietly(mStandardSocket);
            throw e;
        }
    }

    /**
     * Closes both sockets opened during construction.
     */
    public void close() throws IOException {
        // finally closes the Linux socket even when closing the standard one throws. If the second
        // close also fails, its exception replaces the first.
        try {
            mStandardSocket.close();
        } finally {
            mLinuxSocket.close();
        }
    }

    @Override
    public <T> HttpResponse<T> send(final String url, final int connectTimeoutMillis, final int readTimeoutMillis, final IHttpResponseHandler<T> responseHandler) {
        return null;
    }

    @Override
    public Pair<byte[], Integer> sendGETHttpResponse(String url, final int connectTimeoutMillis) {
        return null;
    }

    @Override
    public void sendToBoss(final String hostname, final String url, final int connectTimeoutMillis, final int readTimeoutMillis) {

    }

}
