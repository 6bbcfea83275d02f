/*
 * Serves as an Rx OnSubscribe that first sends an HTTP request asking the camera to restart its
 * live stream, then blocks reading datagrams from the given socket and emits each one. Any receive
 * failure, such as a socket timeout, triggers another restart request, and a failed restart ends
 * the stream with onError. The loop runs on the subscribing thread until the subscriber
 * unsubscribes.
 */
package com.evvalor.android.gopro.stream;

import android.content.Context;

import com.evvalor.utilities.DebugLogger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits live-stream packets from the socket, restarting the stream with the gpStream command when receiving fails.
 */
public class LivePacketSource implements Observable.OnSubscribe<DatagramPacket> {
    protected Context context;
    protected DatagramSocket socket;

    public LivePacketSource(Context context, DatagramSocket socket) {
        this.context = context;
        this.socket = socket;
    }

    @Override
    public void call(Subscriber<? super DatagramPacket> subscriber) {
        receivePackets(subscriber);
    }

    public void receivePackets(Subscriber<? super DatagramPacket> subscriber) {
        // Ping camera to start live stream
        Throwable err = restartStream();
        if (err != null) {
            // Skip onError once unsubscribed so no event reaches a subscriber that has already
            // left.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onError(err);
            }
            return;
        }

        while (!subscriber.isUnsubscribed()) {
            try {
                // A fresh buffer per packet is needed because the emitted DatagramPacket keeps
                // pointing at its buffer after onNext, so reusing one would overwrite data still
                // held downstream; datagrams longer than 4096 bytes are truncated.
                byte[] buf = new byte[4096];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                subscriber.onNext(packet);
            } catch (Exception ex) {
                DebugLogger.logErrorWithThrowable(this, ex, "Receiving packets timed out, restarting stream");
                err = restartStream();
                if (err != null) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(err);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Returns the failure instead of throwing so both callers can pass it to onError; null means
     * execute() returned without throwing.
     */
    protected Throwable restartStream() {
        try {
            GoProRequest request = new GoProRequest(context, "http://10.5.5.9:8080/gp/gpControl/execute?p1=gpStream&c1=restart");
            request.setTimeout(5000);
            request.execute();
        } catch (Exception ex) {
            DebugLogger.logErrorWithThrowable(this, ex, "Failed making restart GoPro live-stream request");
            return ex;
        }
        return null;
    }
}
