package com.evvalor.android.gopro.stream;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvalor.android.gopro.R;
import com.evvalor.android.recorder.RecorderCallback;
import com.evvalor.android.recorder.VideoQuality;
import com.evvalor.android.recorder.VideoRecorderActivity;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.widget.ScaledSurfaceView;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.util.async.Async;

public class LegacyCameraControllerFragment extends Fragment implements SurfaceHolder.Callback, VideoRecorderActivity.RecorderController {
    public interface StreamListener {
        void onFirstPacket();
        void onError(String message, Throwable e);
    }

    protected final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The Handler is created together with the fragment, so posts to it run on that thread's
     * looper. This is how the queue stages get view updates onto that thread.
     */
    protected Handler handler = new Handler();
    protected ScaledSurfaceView surfaceView;
    protected ProgressBar progressBar;

    protected DatagramSocket socket;
    protected ScheduledFuture keepAliveFuture;
    private ScheduledExecutorService keepAliveExecutor;
    private WifiManager.MulticastLock multicastLock;
    /**
     * decodeFrame and releaseResources both hold this lock. As a result, a frame is never
     * submitted to a codec while it is being stopped, or after it has been released and nulled.
     */
    private final Object decoderLock = new Object();
    protected MediaCodec decoder;
    protected ByteBuffer[] inputBuffers;
    protected MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    protected StreamParser streamParser;

    /**
     * packetQueue holds raw datagrams until the parse stage takes them. frameQueue holds complete
     * NAL units from StreamParser until the decode stage takes them.
     */
    protected BlockingQueue<DatagramPacket> packetQueue = new LinkedBlockingQueue<>();
    protected BlockingQueue<byte[]> frameQueue = new LinkedBlockingQueue<>();

    protected List<StreamListener> listeners = new ArrayList<>();

    /**
     * Counters of input buffers queued and output buffers rendered by decodeFrameLocked.
     */
    protected int framesQueued;
    protected int framesReleased;

    protected boolean firstPacketReceived;
    protected boolean firstFrameDecoded;

    protected TextView debugInfoText;
    protected boolean debugInfoVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.legacy_gopro_camera_controller, container, false);
        surfaceView = (ScaledSurfaceView) ViewUtils2.findChildView(fragment, R.id.surfaceView);
        surfaceView.getHolder().addCallback(this);
        // The view's video size matches the 432x240 format given to the decoder in surfaceCreated.
        surfaceView.setVideoSize(432, 240);
        progressBar = (ProgressBar) ViewUtils2.findChildView(fragment, R.id.progress);
        debugInfoText = (TextView) ViewUtils2.findChildView(fragment, R.id.debugInfo);

        // Fetches the camera status once when the view is created. A result goes to onStatus, and
        // a failure is only logged.
        subscriptions.a(
            Async.a(new MediaFiles.StatusFetcher(getActivity()), Schedulers.e())
                .a(AndroidSchedulers.a())
                .a(state -> onStatus(state), e -> onStatusError(e))
        );


        return fragment;
    }

    private void onStatus(CameraStatus state) {
        // Only a recording state is pushed to the activity. A status reporting no recording leaves
        // the activity's recording state untouched.
        if (state.recording && getActivity() instanceof VideoRecorderActivity) {
            ((VideoRecorderActivity)getActivity()).setRecording(state.recording, state.remainingTime);
        }

        DebugLogger.logDebug(this, "Got state - %d - %d - %s", state.mode, state.remainingTime, Boolean.toString(state.recording));
    }

    private void onStatusError(Throwable e) {
        DebugLogger.logErrorWithThrowable(this, e, "Failed to retrieve GoProState");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Setup runs in a fixed order: decoder on the surface, multicast lock, socket, keep-alive,
        // then the three queue stages. Any failure calls reportError, which releases whatever
        // already exists, and the method returns before the later steps run.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 432, 240);
        DebugLogger.logDebugIfEnabled(this, "Original format " + format);
        try {
            decoder = MediaCodec.createDecoderByType("video/avc");
        } catch (IOException e) {
            DebugLogger.logErrorWithThrowable(this, e, "Failed to create decoder");
            reportError("Failed to create decoder", e);
            return;
        }
        // The decoder renders straight to the holder's surface, so decoded frames are never copied
        // out.
        decoder.configure(format, holder.getSurface(), null, 0);
        decoder.start();
        try {
            inputBuffers = decoder.getInputBuffers();
        } catch (IllegalStateException e) {
            DebugLogger.logErrorWithThrowable(this, e, "Failed to get input buffers");
            reportError("Failed to get input buffers", e);
            return;
        }

        // Holding the multicast lock lets the Wi-Fi stack deliver multicast datagrams to the app.
        // It is released in releaseResources.
        WifiManager wifi = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifi.createMulticastLock("com.evvalor.android.gopro");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
        try {
            // Binding local port 8554 is how the stream is received. The 5-second timeout applies
            // to every receive on this socket.
            socket = new DatagramSocket(8554);
            socket.setSoTimeout(5000);
        } catch (SocketException e) {
            DebugLogger.logErrorWithThrowable(this, e, "Failed to create DatagramSocket");
            reportError("Failed creating up DatagramSocket", e);
            return;
        }
        streamParser = new StreamParser();

        // A single named thread runs the keep-alive, and the executor is kept so releaseResources
        // can shut it down.
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor(new KeepAliveThreadFactory());
        keepAliveExecutor = executorService;
        try {
            // Keeps the SocketException handler valid where nothing in the block declares it
            if (false) {
                throw (SocketException) null;
            }
            // The first keep-alive is sent immediately, then one every 2.5 seconds after the
            // previous send finishes. It uses the same socket, so the packets leave from local
            // port 8554.
            keepAliveFuture = executorService.scheduleWithFixedDelay(
                new KeepAliveRunnable(socket, "10.5.5.9", 8554),
                0, 2500, TimeUnit.MILLISECONDS);
        } catch (SocketException e) {
            DebugLogger.logErrorWithThrowable(
                this,
                e,
                "Failed to schedule repeating keep-alive runnable"
            );
            reportError("Failed scheduling up keep-alive runnables", e);
            return;
        }

        FragmentActivity activity = getActivity();
        // Only the receiving stage needs the activity. The parse and decode stages are set up even
        // when the fragment is already detached.
        if(activity != null) {
            subscriptions.a(
                    Observable.a(new LivePacketSource(activity, socket))
                        .b(Schedulers.c())
                        .a(new Action1<DatagramPacket>() {
                            @Override
                            public void call(DatagramPacket datagramPacket) {
                                packetQueue.add(datagramPacket);
                                // The flag is never reset, so listeners hear onFirstPacket once
                                // per fragment instance.
                                if (!firstPacketReceived) {
                                    firstPacketReceived = true;
                                    notifyFirstPacket();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                DebugLogger.logErrorWithThrowable(this, throwable, "Got error receiving packets from GoPro");
                                reportError("Receiving packets failed", throwable);
                            }
                        })
            );
        }

        subscriptions.a(
                Observable.a(new QueueProducer<DatagramPacket>(packetQueue))
                        .b(Schedulers.c())
                        .a(new Action1<DatagramPacket>() {
                            @Override
                            public void call(DatagramPacket datagramPacket) {
                                // One datagram can complete several NAL units, so every ready unit
                                // is moved into frameQueue before the next datagram.
                                streamParser.feed(datagramPacket.getData());
                                while (streamParser.hasFrame()) {
                                    frameQueue.add(streamParser.nextFrame());
                                }

                                // Once more than 200 datagrams are waiting, the 100 oldest are
                                // discarded. For example, 201 queued become 101. This bounds how
                                // far the preview can fall behind.
                                if (packetQueue.size() > 200) {
                                    packetQueue.drainTo(new ArrayList<DatagramPacket>(), 100);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                DebugLogger.logErrorWithThrowable(this, throwable, "Got error while parsing packets from queue");
                                reportError("Failed parsing packets", throwable);
                            }
                        })
        );

        subscriptions.a(
                Observable.a(new QueueProducer<byte[]>(frameQueue))
                        .b(Schedulers.c())
                        .a(new Action1<byte[]>() {
                            @Override
                            public void call(byte[] bytes) {
                                decodeFrame(bytes);

                                // The first decoded frame hides the spinner. Later frames skip
                                // this because the flag stays set.
                                if (!firstFrameDecoded) {
                                    firstFrameDecoded = true;
                                    hideProgressBar();
                                }

                                // Frames are trimmed the same way: above 60 queued, the 30 oldest
                                // go, so 61 become 31.
                                if (frameQueue.size() > 60) {
                                    frameQueue.drainTo(new ArrayList<byte[]>(), 30);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                DebugLogger.logErrorWithThrowable(this, throwable, "Got error while rendering frames from queue");
                                reportError("Failed rendering frames", throwable);
                            }
                        })
        );
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Tearing down here stops decoding into a surface that no longer exists and frees the
        // socket port.
        releaseResources();
    }

    @Override
    public int getCameraCount() {
        return 1;
    }

    @Override
    public boolean usesAsynchronousApi() {
        // Returning true tells callers to use startRecordingWith and stopRecordingWith. The
        // synchronous startRecorder and getRecordingFile only throw.
        return true;
    }

    @Override
    public boolean startRecorder() {
        throw new UnsupportedOperationException("GoProCameraControllerFragment can only be controlled asynchronously");
    }

    @Override
    public boolean isRecordingActive() {
        return false;
    }

    @Override
    public File getRecordingFile(boolean keep) {
        throw new UnsupportedOperationException("GoProCameraControllerFragment can only be controlled asynchronously");
    }

    @Override
    public void startRecordingWith(RecorderCallback callback) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The shutter command's outcome is routed to notifyRecordingStarted or
            // notifyRecordingStartFailed. Nothing happens when the fragment is detached.
            subscriptions.a(
                Async.a(new MediaFiles.ShutterWithModeCommand(activity), Schedulers.e())
                    .a(AndroidSchedulers.a())
                    .a(v -> notifyRecordingStarted(callback, v), e -> notifyRecordingStartFailed(callback, e))
            );
        }
    }

    private static void notifyRecordingStarted(RecorderCallback callback, Void v) {
        // The callback may be null. A start failure is logged whether or not a callback is
        // present.
        if (callback != null) {
            callback.onStarted();
        }
    }

    private static void notifyRecordingStartFailed(RecorderCallback callback, Throwable e) {
        if (callback != null) {
            callback.onStartFailed(e);
        }

        DebugLogger.logErrorWithThrowable(LegacyCameraControllerFragment.class, e, "Failed to start recording");
    }

    @Override
    public void stopRecordingWith(boolean b, RecorderCallback callback) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Stopping mirrors starting but sends ShutterCommand, with the outcome routed to
            // notifyStopped or notifyStopFailed.
            subscriptions.a(
                Async.a(new MediaFiles.ShutterCommand(activity), Schedulers.e())
                    .a(AndroidSchedulers.a())
                    .a(v -> notifyStopped(callback, v), e -> notifyStopFailed(callback, e))
            );
        }
    }

    private static void notifyStopped(RecorderCallback callback, Void v) {
        if (callback != null) {
            callback.onStopped();
        }
    }

    private static void notifyStopFailed(RecorderCallback callback, Throwable e) {
        if (callback != null) {
            callback.onStopFailed(e);
        }

        DebugLogger.logErrorWithThrowable(LegacyCameraControllerFragment.class, e, "Failed to stop recording");
    }

    @Override
    public void onOrientationChanged(int degrees) {

    }

    @Override
    public void showCameraInfo() {
        // Any pending updater is removed before reposting, so repeated toggles never start a
        // second refresh loop.
        debugInfoVisible = !debugInfoVisible;
        debugInfoText.setVisibility(debugInfoVisible ? View.VISIBLE : View.INVISIBLE);
        if (debugInfoUpdater != null) {
            handler.removeCallbacks(debugInfoUpdater);
        }
        if (debugInfoVisible) {
            handler.post(debugInfoUpdater);
        }
    }

    @Override
    public void switchCamera() {

    }

    @Override
    public boolean supportsMute() {
        return false;
    }

    @Override
    public void restartCamera() {

    }

    @Override
    public VideoQuality getSelectedQuality() {
        return new VideoQuality(-1, "GOPRO", -1, -1, 0);
    }

    protected void releaseResources() {
        // This can run more than once, for example from reportError and again from
        // surfaceDestroyed. Each resource is checked and most are nulled, so a second call skips
        // what is already gone.
        subscriptions.a();

        // Closing the socket first makes a receive blocked on it fail at once instead of waiting
        // out the 5-second timeout.
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (keepAliveFuture != null) {
            // cancel(true) interrupts a send in progress, and shutdownNow then stops the
            // keep-alive thread.
            keepAliveFuture.cancel(true);
        }
        if (keepAliveExecutor != null) {
            keepAliveExecutor.shutdownNow();
            keepAliveExecutor = null;
        }
        if (multicastLock != null) {
            // The isHeld check matters because releasing a reference-counted lock that is no
            // longer held throws.
            if (multicastLock.isHeld()) {
                multicastLock.release();
            }
            multicastLock = null;
        }
        // Taking the lock waits for any decode in progress before stopping the codec. Errors from
        // stop or release are logged, not thrown.
        synchronized (decoderLock) {
            if (decoder != null) {
                try {
                    decoder.stop();
                    decoder.release();
                    decoder = null;
                } catch (Exception e) {
                    DebugLogger.logErrorWithThrowable(this, e, "Caught exception stopping and releasing decoder");
                }
            }
        }
    }

    protected void decodeFrame(byte[] frame) {
        synchronized (decoderLock) {
            if (decoder != null) {
                decodeFrameLocked(frame);
            }
        }
    }

    private void decodeFrameLocked(byte[] frame) {
        // Waits at most 1000 microseconds for a free input buffer. If none is free, this frame is
        // dropped, not retried.
        int inputBufferIdx = decoder.dequeueInputBuffer(1000);
        if (inputBufferIdx >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIdx];
            inputBuffer.clear();
            inputBuffer.put(frame);
            framesQueued++;
            // Every frame is queued with presentation time 0 and no flags, using the whole array
            // as the input length.
            decoder.queueInputBuffer(inputBufferIdx, 0, frame.length, 0, 0);
        }

        // Waits up to 10000 microseconds for one decoded buffer. Passing true renders it to the
        // surface. At most one output is handled per call.
        int outputBufferIdx = decoder.dequeueOutputBuffer(bufferInfo, 10000);
        if (outputBufferIdx >= 0) {
            framesReleased++;
            decoder.releaseOutputBuffer(outputBufferIdx, true);
        } else if (outputBufferIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            DebugLogger.logDebugIfEnabled(this, "Got updated output format " + decoder.getOutputFormat());
            // After a format change the input buffer array is fetched again, so later indices
            // refer to the codec's current buffers.
            inputBuffers = decoder.getInputBuffers();
        }
    }

    protected void notifyFirstPacket() {
        for (StreamListener listener : listeners) {
            listener.onFirstPacket();
        }
    }

    protected void reportError(String message, Throwable e) {
        // Resources are released before listeners hear of the error, so the stream has already
        // stopped when onError runs.
        releaseResources();

        for (StreamListener listener : listeners) {
            listener.onError(message, e);
        }

        hideProgressBar();
    }

    protected void hideProgressBar() {
        // Callers include the queue stages, so the view change is posted through the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    protected Runnable debugInfoUpdater = new Runnable() {
        @Override
        public void run() {
            // The updater reposts itself every second while debug info is visible. Once hidden,
            // the next run simply does not reschedule, which ends the loop.
            if (debugInfoVisible) {
                String message = String.format(Locale.US, "Packet Queue Length - %d\nFrame Queue Length - %d", packetQueue.size(), frameQueue.size());
                debugInfoText.setText(message);
                handler.postDelayed(debugInfoUpdater, 1000);
            }
        }
    };

    protected static class KeepAliveRunnable implements Runnable {
        /**
         * The payload is built once. %1f prints 0.0f with the default six decimals, giving
         * _GPHD_:0:0:2:0.000000 followed by a newline.
         */
        private static final byte[] KEEP_ALIVE_PAYLOAD = String.format(Locale.US, "_GPHD_:%d:%d:%d:%1f\n", 0, 0, 2, 0.0f).getBytes();

        private final DatagramSocket socket;
        private final SocketAddress address;
        private final DatagramPacket packet;

        public KeepAliveRunnable(DatagramSocket socket, String host, int port) {
            this.socket = socket;
            this.address = new InetSocketAddress(host, port);
            // One packet object is built here and resent on every run.
            this.packet = new DatagramPacket(KEEP_ALIVE_PAYLOAD, KEEP_ALIVE_PAYLOAD.length, this.address);
        }

        @Override
        public void run() {
            // Sends are skipped once releaseResources has closed the socket. An IOException is
            // caught because an exception escaping run would stop all later scheduled runs.
            if (!socket.isClosed()) {
                try {
                    socket.send(packet);
                } catch (IOException e) {
                    DebugLogger.logErrorWithThrowable(this, e, "Failed sending keep-alive packet");
                }
            }
        }
    }

    protected static class KeepAliveThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            // Every keep-alive thread is named gp_keepalive.
            return new Thread(r, "gp_keepalive");
        }
    }
}
