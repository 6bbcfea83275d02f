/*
 * Receives UDP datagrams without blocking: open binds a non-blocking channel to the URI's port on
 * all local addresses and registers it with a selector, read waits up to 5 ms and receives into
 * the caller's buffer, and close releases both. read throws IOException unless open has succeeded.
 */
package com.torterex.wsdk.domain.streaming.downloader;

import android.net.Uri;

import com.torterex.common.Log;
import com.torterex.media.loader.IChunkReader;
import com.torterex.wsdk.internal.GpConfiguration;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;

/**
 * @summary UDP datagram reader based on non-blocking byte transfer.
 */
public class NetworkDatagramReader implements IChunkReader {
	private static final String TAG = NetworkDatagramReader.class.getSimpleName();

	private final Uri mUri;
	private Selector mIncomingSelector;
	private DatagramChannel mIncomingUdpChannel;

	public NetworkDatagramReader(Uri uri) {
		mUri = uri;
	}

	@Override
	public void open() throws IOException {
		InetSocketAddress inetSocketAddress = new InetSocketAddress(mUri.getPort());
		mIncomingUdpChannel = DatagramChannel.open();
		mIncomingUdpChannel.configureBlocking(false);
		Log.d(TAG, "binding to " + inetSocketAddress);
		mIncomingUdpChannel.socket().bind(inetSocketAddress);
		mIncomingSelector = Selector.open();
		mIncomingUdpChannel.register(mIncomingSelector, SelectionKey.OP_READ);
	}

	@Override
	public void close() {
		try {
			mIncomingUdpChannel.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			mIncomingSelector.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public int read(ByteBuffer in) throws IOException {
		// Uses non-blocking polling based socket reads
		int startPosition = in.position();
		if (mIncomingSelector == null) {
			throw new IOException("Invalid selector, most likely due to failed call to open()");
		}
		mIncomingSelector.select(5);
		Set<SelectionKey> incomingKeys = mIncomingSelector.selectedKeys();
		if (incomingKeys.isEmpty()) {
			// Zero means no datagram arrived within the wait.
			return 0;
		}
		for (SelectionKey sk : incomingKeys) {
			if (sk.isReadable()) {
				mIncomingUdpChannel.receive(in);
				// The position becomes the start plus the configured maximum datagram size,
				// whatever length was received, so each readable poll reports that fixed size.
				in.position(startPosition + GpConfiguration.getInstance().getMaxLtpDatagramSize());
			}
		}
		// The selected set must be cleared, or the same key stays selected on later polls.
		incomingKeys.clear();
		return in.position() - startPosition;
	}
}
