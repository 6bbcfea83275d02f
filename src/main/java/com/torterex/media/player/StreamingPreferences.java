package com.torterex.media.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.torterex.common.GPStreamUtil;
import com.torterex.common.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * StreamingPreferences provides shared preferences for use within the streaming
 * player: device capability checks and their recorded results.
 */
public class StreamingPreferences {
    public interface AvcCodecSupportResult {
        void onAvcCodecSupportResult(boolean isSupported);
    }

    private static final String PREFS_KEY_UDP_RECEIVE_SUPPORT = "udp_receive_supported";
    private static final String PREFS_KEY_AVC_CODEC_SUPPORT = "avc_codec_supported";
    private static final String PREFS_KEY_TEST_TELEMETRY_VIEW = "pref_key_test_telemetry_view";

    public static void checkAvcCodecSupported(Context context, AvcCodecSupportResult result) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Once a result is stored, later calls return without invoking the callback, so only the
        // first call reports to the caller.
        if (prefs.contains(PREFS_KEY_AVC_CODEC_SUPPORT)) {
            // noop, already recorded
            return;
        }
        boolean isSupported = checkAvcCodecSupportedJellyBean(context);
        result.onAvcCodecSupportResult(isSupported);
        // The result is written only after the callback runs; commit() writes synchronously.
        prefs.edit().putBoolean(PREFS_KEY_AVC_CODEC_SUPPORT, isSupported).commit();
    }

    private static boolean checkAvcCodecSupportedJellyBean(Context context) {
        // try to create an AVC decoder
        final String mime = "video/avc";
        boolean supported = false;
        MediaCodec decoder = null;
        try {
            // Any exception from creating the decoder counts as unsupported, and the finally block
            // releases a decoder only when one was created, since it is needed just for the probe.
            decoder = MediaCodec.createDecoderByType(mime);
            supported = decoder != null;
            return supported;
        } catch (Exception e) {
            Log.e("Preview", "failed to create MediaCodec " + mime);
            supported = false;
            return false;
        } finally {
            if (decoder != null) {
                decoder.release();
            }
        }
    }

    public static void checkUdpReceiveSupported(final Context context) {
        try {
            // only probe on API levels 14 and 15; assume udp receive is supported elsewhere
            boolean isIceCreamSandwich = Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
            if (!isIceCreamSandwich) {
                return;
            }

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A recorded true or false means the probe has finished before, so it is not repeated.
            if (prefs.contains(PREFS_KEY_UDP_RECEIVE_SUPPORT)) {
                // noop, already recorded
                return;
            }

            // The condition lets the sending task wait until the receiving task has bound the
            // port.
            final Lock lock = new ReentrantLock();
            final Condition condition = lock.newCondition();
            final DatagramChannel ch;
            final DatagramPacket packet;
            final DatagramSocket socket;
            final byte[] buf = new byte[] { (byte)0xde, (byte)0xad, (byte)0xca, (byte)0xfe };
            try {
                ch = DatagramChannel.open();
                packet = new DatagramPacket(buf, buf.length,
                        new InetSocketAddress("127.0.0.1", 8555));
                socket = new DatagramSocket();
            } catch (IOException e) {
                // If opening fails, nothing is recorded, so a later call probes again.
                return;
            }

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        ByteBuffer buffer;

                        InetSocketAddress localAddr = new InetSocketAddress(8555);

                        // A blocking channel makes receive() wait for the datagram instead of
                        // returning at once with nothing.
                        ch.configureBlocking(true);
                        Log.d("Preview", "checkUdp binding to " + localAddr);
                        ch.socket().bind(localAddr);

                        lock.lock();
                        try {
                            // This signal after bind wakes the sender; the sender also rechecks
                            // isBound() every second, so a missed signal only delays the send.
                            condition.signal();
                        } finally {
                            lock.unlock();
                        }

                        // The buffer has 32 bytes, room for the 4-byte payload; after receive,
                        // position() is the byte count, which is 4 here.
                        buffer = ByteBuffer.allocateDirect(32);
                        Log.d("Preview", "checkUdp receive");
                        ch.receive(buffer);

                        Log.d("Preview", "checkUdp received buffer size " + buffer.position());
                        // True is stored only after a datagram has actually arrived on the bound
                        // channel.
                        prefs.edit().putBoolean(PREFS_KEY_UDP_RECEIVE_SUPPORT, true).commit();
                    } catch (IOException e) {
                        // An IOException stores nothing, so isUdpReceiveSupported keeps returning
                        // its default of true, and the next call probes again.
                        Log.w("Preview", "checkUdp receive IOException", e);
                    } catch (IndexOutOfBoundsException e) {
                        Log.w("Preview", "checkUdp receive IndexOutOfBoundsException");
                        // This is the only path that records false.
                        prefs.edit().putBoolean(PREFS_KEY_UDP_RECEIVE_SUPPORT, false).commit();
                    } finally {
                        // The channel and the sender's socket are closed here, once the receive
                        // has finished or failed.
                        if (ch != null) {
                            try {
                                ch.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                        if (socket != null) {
                            socket.close();
                        }
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    lock.lock();
                    try {
                        // The wait ends once the channel is bound, or once it is closed, for
                        // example after the receiving task fails and closes it.
                        while (!ch.socket().isBound() && ch.isOpen()) {
                            try {
                                condition.await(1, TimeUnit.SECONDS);
                            } catch (InterruptedException e) {
                                // ignore
                            }
                        }

                        Log.d("Preview", "checkUdp send");
                        socket.send(packet);
                    } catch (IOException e) {
                        // close the channel so the blocked receive returns
                        GPStreamUtil.closeQuietly(ch);
                    } finally {
                        // The lock is held through the send and is released here on every path.
                        lock.unlock();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // Any other exception is printed and swallowed, so the probe never throws to the
            // caller.
            e.printStackTrace();
            // ignore
        }
    }

    public static boolean isUdpReceiveSupported(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // assume true until we've proven otherwise.
        boolean isUdpReceiveSupported = prefs.getBoolean(StreamingPreferences.PREFS_KEY_UDP_RECEIVE_SUPPORT, true);
        return isUdpReceiveSupported;
    }

    /**
     * Returns whether device is capable of AVC codecs
     */
    public static boolean isAvcCodecSupported(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // assume false until tested successfully
        boolean isSupported = prefs.getBoolean(PREFS_KEY_AVC_CODEC_SUPPORT, false);
        return isSupported;
    }

    /**
     * This reads a boolean preference that defaults to false when it has never been set.
     */
    public static boolean isTelemetryViewEnabled(Context context) {
        // disable by default
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                PREFS_KEY_TEST_TELEMETRY_VIEW, false);
    }
}
