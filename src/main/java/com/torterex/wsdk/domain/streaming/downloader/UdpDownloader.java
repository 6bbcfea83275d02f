package com.torterex.wsdk.domain.streaming.downloader;

import com.torterex.common.Log;
import com.torterex.media.loader.BaseDownloader;
import com.torterex.media.loader.IChunkReader;
import com.torterex.media.player.contract.OnPlaybackReadyListener;
import com.torterex.media.util.Segment;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class UdpDownloader extends BaseDownloader {
	private static final String TAG = UdpDownloader.class.getSimpleName();

	private static final int CAM_STREAM_KEEPALIVE_PERIOD = 2500;
	private static final int CAM_STREAM_CMD_ID_KEEPALIVE = 2;
	private static final long WRITE_TIMEOUT_WAKEUP_THRESHOLD = 2000;

	private final String mOutgoingIpAddress;

	private DatagramSocket mOutgoingSocket;
	private ScheduledExecutorService mKeepaliveExecutor;
	private final IChunkReader mDatagramReader;
	private long mLastWriteTime;

	public UdpDownloader(IChunkReader reader, OnPlaybackReadyListener listener) {
		this(reader, null, listener);
	}

	/**
	 * This instance will perform transfer of data as soon as it's started that
	 * is it begins servicing the player's requests per the protocol after the
	 * start.
	 * 
	 * @param reader
	 *            Constructs according to the implementation.
	 * @param outgoingIpAddress
	 *            Send the keepalive message to the given address.
	 * @param listener
	 *            Used to report playback events/errors.
	 */
	public UdpDownloader(IChunkReader reader, String outgoingIpAddress, OnPlaybackReadyListener listener) {
		super(listener);
		mDatagramReader = reader;
		mOutgoingIpAddress = outgoingIpAddress;
	}

	@Override
	public void start() {
		super.start();
		startCameraStreamer();
	}

	@Override
	public void stop() {
		super.stop();
		stopCameraStreamer();
	}

	/**
	 * The outgoing socket is set up first. An IOException is only logged, and if it comes from the
	 * outgoing side the reader is never opened, so later reads fail.
	 */
	private void startCameraStreamer() {
		Log.d(TAG, "startCameraStreamer");
		try {
			setupOutgoingSocket();
			setupIncomingSocket();
		} catch (IOException e) {
			Log.w(TAG, "startCameraStreamer", e);
		}
	}

	private void stopCameraStreamer() {
		Log.d(TAG, "stopCameraStreamer");
		teardownOutgoingSocket();
		teardownIncomingSocket();
	}

	/**
	 * This is where we will send keepalive message to camera so that it keeps
	 * sending data to us.
	 * 
	 */
	private static class KeepaliveRunnable implements Runnable {
		private static final byte[] KEEPALIVE_COMMAND;

		static {
			final int SEQ_COUNTER = 0;
			final int RSVD2 = 0;
			// Built once at class load, so every keepalive carries sequence 0.
			KEEPALIVE_COMMAND = String.format(Locale.US, "_GPHD_:%d:%d:%d:%1f\n", SEQ_COUNTER, RSVD2, CAM_STREAM_CMD_ID_KEEPALIVE, 0.0f).getBytes();
		}
		private final DatagramSocket mOutgoingSocket;
		private final SocketAddress mOutgoingSocketAddress;
		private final DatagramPacket mKeepalivePacket;

		public KeepaliveRunnable(DatagramSocket outgoingSocket, String outgoingIpAddress, int outgoingIpPort) {
			mOutgoingSocket = outgoingSocket;
			// The setting gopro.camera.address (host:port) points the camera's address at another host.
			mOutgoingSocketAddress = new InetSocketAddress(System.getProperty("gopro.camera.address", outgoingIpAddress).split(":")[0], outgoingIpPort);
			mKeepalivePacket = new DatagramPacket(KEEPALIVE_COMMAND, KEEPALIVE_COMMAND.length, mOutgoingSocketAddress);
		}

		@Override
		public void run() {
			try {
				mOutgoingSocket.send(mKeepalivePacket);
			} catch (IOException e) {
				Log.w(TAG, "sendUdpCommand", e);
			}
		}

	};

	@Override
	public void fill(Segment segment) throws IOException {
		int bytesRead = 0;
		// Keeps reading until the segment buffer reaches capacity, or until a zero read occurs
		// after some data has arrived.
		while (!Thread.currentThread().isInterrupted() && segment != null && segment.size() < segment.buffer().capacity()) {
			bytesRead = mDatagramReader.read(segment.buffer());
			if (bytesRead != 0) {
				continue;
			}

			// this is ok as long as there is some data in the segment
			if (segment.size() > 0) {
				break;
			}

			// mLastWriteTime is 0 until the first data arrives, so no timeout is logged before
			// that. Afterwards the warning repeats at most once every 2000 ms of silence.
			long writeTimeDiff = (System.currentTimeMillis() - mLastWriteTime);

			if (mLastWriteTime > 0 && writeTimeDiff > WRITE_TIMEOUT_WAKEUP_THRESHOLD) {
				Log.w(TAG, "timeout writeTimeDiff, " + writeTimeDiff);
				mLastWriteTime = System.currentTimeMillis();
			}
		}

		// Listeners are notified only when the segment actually holds data.
		if (segment != null && segment.size() > 0) {
			mLastWriteTime = System.currentTimeMillis();
			notifyPlaybackReady();
		}
	}

	private void setupOutgoingSocket() throws SocketException {
		// Without an outgoing address, no keepalive runs. This is the case for the two-argument
		// constructor.
		if (mOutgoingIpAddress != null) {
			mOutgoingSocket = new DatagramSocket();
			// Send cam stream keep-alive messages.
			final ThreadFactory namedFactory = new ThreadFactory() {
				public Thread newThread(Runnable r) {
					return new Thread(r, "gp_keepalive");
				}
			};
			mKeepaliveExecutor = Executors.newSingleThreadScheduledExecutor(namedFactory);
			// The first keepalive goes out immediately, then one follows 2500 ms after each send
			// completes, to port 8554 on the camera.
			mKeepaliveExecutor.scheduleWithFixedDelay(
					new KeepaliveRunnable(mOutgoingSocket, mOutgoingIpAddress, getUdpPort()), 0,
					CAM_STREAM_KEEPALIVE_PERIOD, TimeUnit.MILLISECONDS);
		}
	}

	private void teardownOutgoingSocket() {
		if (mKeepaliveExecutor != null) {
			// shutdownNow interrupts a pending keepalive before the socket it sends on is closed.
			mKeepaliveExecutor.shutdownNow();
		}
		if (mOutgoingSocket != null) {
			mOutgoingSocket.close();
		}
	}

	private void setupIncomingSocket() throws IOException {
		mDatagramReader.open();
	}

	private void teardownIncomingSocket() {
		try {
			mDatagramReader.close();
		} catch (Exception ex) {
			Log.w(TAG, "ignoring:" + ex.toString());
		}
	}

	/**
	 * @return The UDP port to service player's requests on.
	 */
	int getUdpPort() {
		return 8554;
	}
}
