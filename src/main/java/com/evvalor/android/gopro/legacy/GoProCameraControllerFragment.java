/*
 * Shows a live AVC (H.264) video stream received over UDP on a surface, and starts or stops
 * recording on the camera. When the surface is created, `surfaceCreated` sets up everything. It
 * binds a decoder to the surface, takes a multicast lock, opens a UDP socket, schedules a
 * keep-alive task every 2.5 seconds and starts three chained pipelines. Received datagrams go into
 * `packetQueue`, are parsed into frames in `frameQueue`, and the frames are decoded onto the
 * surface. `releaseResources` tears all of this down and runs both when the surface is destroyed
 * and on any failure. Recording start, stop and camera state are handled asynchronously, with
 * results reported to a `RecordingCallback` or the hosting activity.
 */
package com.evvalor.android.gopro.legacy;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvalor.android.gopro.R;
import com.evvalor.android.recorder.RecordingCallback;
import com.evvalor.android.recorder.RecordingController;
import com.evvalor.android.recorder.RecordingSettings;
import com.evvalor.android.recorder.VideoRecorderActivity;
import com.evvalor.utilities.ViewFinder;
import com.evvalor.utilities.Logger;
import com.evvalor.widget.ScaledSurfaceView;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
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
import java.util.concurrent.TimeUnit;

import rx.h.a.a_2;

/**
 * The synchronous `RecordingController` queries (`isLocked`, `getRecordingFile`) throw. The
 * remaining controller methods return fixed values or work through asynchronous subscriptions.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class GoProCameraControllerFragment extends Fragment implements SurfaceHolder.Callback,
                                                                        RecordingController
{

    protected ScaledSurfaceView cameraView;

    protected ProgressBar progressBar;

    protected TextView statusText;

    /**
     * Toggled by `toggleOverlay`. `StatusUpdateRunnable` reschedules itself only while this is
     * true, so setting it false ends the refresh loop at its next run.
     */
    protected boolean overlayVisible;

    /**
     * Set after the first decoded frame, so the progress bar is hidden once rather than on every
     * frame.
     */
    protected boolean firstFrameShown;

    /**
     * Shared by the receive pipeline and the keep-alive task. `releaseResources` closes it and
     * sets it to null.
     */
    protected DatagramSocket socket;

    protected StreamParser streamParser;

    protected MediaCodec decoder;

    protected ScheduledFuture keepAliveFuture;

    private ScheduledExecutorService keepAliveExecutor;

    private WifiManager.MulticastLock multicastLock;

    /**
     * Guards `decoder` between the decode pipeline thread and `releaseResources`, so the codec is
     * never stopped or released while a frame is being fed to it.
     */
    private final Object decoderLock = new Object();

    /**
     * Indexed by the value returned from `dequeueInputBuffer`. It is re-fetched when the decoder
     * reports an output format change.
     */
    protected ByteBuffer[] inputBuffers;

    /**
     * Counts input buffers queued to the decoder. `outputCount` below counts output buffers
     * rendered.
     */
    protected int inputCount;

    protected int outputCount;

    /**
     * Becomes true on the first received packet, so `onStreamStarted` is sent to the listeners
     * once rather than for every packet.
     */
    protected boolean listening;

    protected final rx.g.b subscriptions = new rx.g.b();

    protected Handler handler = new Handler();

    protected MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Hands raw datagrams from the receive pipeline to the parse pipeline. `PacketParseAction`
     * trims it when it holds more than 200 entries.
     */
    protected BlockingQueue<DatagramPacket> packetQueue = new LinkedBlockingQueue<DatagramPacket>();

    /**
     * Hands complete frames from the parse pipeline to the decode pipeline. `FrameDecodeAction`
     * trims it when it holds more than 60 entries.
     */
    protected BlockingQueue<byte[]> frameQueue = new LinkedBlockingQueue<byte[]>();

    /**
     * Receives stream-started and stream-failed notifications.
     */
    protected List<FrameListener> frameListeners = new ArrayList<FrameListener>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_gopro_camera_controller, container, false);

        cameraView = (ScaledSurfaceView) ViewFinder.findView(v, R.id.camera_view);
        // Registering this callback makes `surfaceCreated` and `surfaceDestroyed` drive the whole
        // stream lifecycle.
        cameraView.getHolder().addCallback(this);
        // Matches the 432x240 size given to the decoder format in `surfaceCreated`.
        cameraView.setSourceSize(432, 240);

        progressBar = (ProgressBar) ViewFinder.findView(v, R.id.progress_bar);
        statusText = (TextView) ViewFinder.findView(v, R.id.status_text);

        // Camera state only updates the hosting activity when the camera reports recording and the
        // host is a `VideoRecorderActivity`. Every other state is just logged, and errors are
        // logged without calling `handleFailure`.
        subscriptions.a(a_2.a(new GoProStateSource(getActivity()), rx.f.j.e())
                .a(rx.a.b.a.a())
                .a(state ->
                {
                    if (state.recording && getActivity() instanceof VideoRecorderActivity)
                    {
                        VideoRecorderActivity activity = (VideoRecorderActivity) getActivity();
                        activity.setRecordingState(state.recording, state.recordingTime);
                    }
                    Logger.debug(this, "Got state - %d - %d - %s",
                            state.status, state.recordingTime,
                            Boolean.toString(state.recording));
                }, e ->
                {
                    Logger.error(this, e, "Failed to retrieve GoProState");
                }));

        return v;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // The same 432x240 size given to the view, so both agree on the source dimensions.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                432,
                240);
        Logger.info(this, "Original format " + format);
        try
        {
            // An `IOException` here means no AVC decoder could be created. Nothing else has been
            // set up yet, so the failure path has only the subscriptions to release.
            decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        }
        catch (IOException e)
        {
            Logger.error(this, e, "Failed to create decoder");
            handleFailure("Failed to create decoder", e);
            return;
        }
        // Passing the surface makes the decoder render output buffers straight onto it. The null
        // crypto argument and flags of 0 configure a plain decoder.
        decoder.configure(format, holder.getSurface(), null, 0);
        decoder.start();

        try
        {
            // Fetched once after `start`, because `decodeFrameLocked` indexes this array instead
            // of asking the codec for each frame.
            inputBuffers = decoder.getInputBuffers();
        }
        catch (IllegalStateException e)
        {
            Logger.error(this, e, "Failed to get input buffers");
            handleFailure("Failed to get input buffers", e);
            return;
        }

        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        // The lock is reference counted, so each `acquire` needs a matching `release`.
        // `releaseResources` releases it once if it is still held.
        multicastLock =
                wifiManager.createMulticastLock("com.evvalor.android.gopro");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();

        // Open 8554 UDP socket
        try
        {
            socket = new DatagramSocket(8554);
            // Receives on this socket block for at most 5000 ms before timing out.
            socket.setSoTimeout(5000);
        }
        catch (SocketException e)
        {
            Logger.error(this, e, "Failed to create DatagramSocket");
            handleFailure("Failed creating up DatagramSocket", e);
            return;
        }

        // Initialize stream parser
        streamParser = new StreamParser();

        // Set repeating runnable to ping the GoPro from a background thread
        // Send ping every 2.5 seconds
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor(new KeepAliveThreadFactory());
        keepAliveExecutor = executorService;
        try
        {
            // Runs first with no initial delay, then waits 2500 ms after each run finishes. The
            // `SocketException` catch covers `KeepAliveTask` construction. Each early return on
            // the failure paths above relies on `handleFailure` releasing whatever was already
            // created.
            keepAliveFuture = executorService.scheduleWithFixedDelay(new KeepAliveTask(socket,
                    "10.5.5.9", 8554), 0L, 2500L,
                    TimeUnit.MILLISECONDS);
        }
        catch (SocketException e)
        {
            Logger.error(this, e, "Failed to schedule repeating keep-alive runnable");
            handleFailure("Failed scheduling up keep-alive runnables", e);
            return;
        }

        FragmentActivity activity = getActivity();
        // The receive pipeline starts only while the fragment is attached. The parse and decode
        // pipelines below start regardless and simply wait on their queues.
        if (activity != null)
        {
            subscriptions.a(rx.a_2
                    .a(new StreamSource(activity, socket))
                    .b(rx.f.j.c())
                    .a(new PacketReceivedAction(this), new ReceiveErrorAction(this)));
        }

        // Drains `packetQueue` into `StreamParser`. Its own error action calls `handleFailure`, so
        // a parse error tears down the whole stream.
        subscriptions.a(rx.a_2
                .a(new PacketQueueSource(packetQueue))
                .b(rx.f.j.c())
                .a(new PacketParseAction(this), new ParseErrorAction(this)));

        // Feed the parsed frames from the frameQueue to the decoder on a separate thread
        subscriptions.a(rx.a_2
                .a(new PacketQueueSource(frameQueue))
                .b(rx.f.j.c())
                .a(new FrameDecodeAction(this), new DecodeErrorAction(this)));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    /**
     * The surface used to display the video has been destroyed. Releases the subscriptions,
     * the socket and the decoder.
     * @param holder The surface that is now destroyed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        releaseResources();
    }

    @Override
    public boolean isLocked()
    {
        throw new UnsupportedOperationException("GoProCameraControllerFragment can only be " +
                "controlled asynchronously");
    }

    @Override
    public File getRecordingFile(boolean isThumbnail)
    {
        throw new UnsupportedOperationException("GoProCameraControllerFragment can only be " +
                "controlled asynchronously");
    }

    @Override
    public void setQuality(int mQuality)
    {

    }

    @Override
    public void startRecording(final RecordingCallback recordingCallback)
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            subscriptions.a(a_2.a(new StartRecordingSource(activity), rx.f.j.e())
                    .a(rx.a.b.a.a())
                    .a(v ->
                    {
                        if (recordingCallback != null)
                        {
                            recordingCallback.onRecordingStarted();
                        }
                    }, e ->
                    {
                        if (recordingCallback != null)
                        {
                            recordingCallback.onRecordingStartFailed(e);
                        }
                        Logger.error(GoProCameraControllerFragment.class, e, "Failed to start recording");
                    }));
        }
    }

    @Override
    public void stopRecording(boolean isPaused, final RecordingCallback recordingCallback)
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            subscriptions.a(a_2.a(new StopRecordingSource(activity), rx.f.j.e())
                    .a(rx.a.b.a.a())
                    .a(v ->
                    {
                        if (recordingCallback != null)
                        {
                            recordingCallback.onRecordingStopped();
                        }
                    }, e ->
                    {
                        if (recordingCallback != null)
                        {
                            recordingCallback.onRecordingStopFailed(e);
                        }
                        Logger.error(GoProCameraControllerFragment.class, e, "Failed to stop recording");
                    }));
        }
    }

    @Override
    public void toggleOverlay()
    {
        // The pending updater is removed before any new post, so repeated toggles never leave two
        // refresh loops running. For example, without the removal, toggling off then on within a
        // second would add a second loop alongside the one still queued.
        overlayVisible = !overlayVisible;
        // INVISIBLE rather than GONE keeps the view's space in the layout
        statusText.setVisibility(overlayVisible ? View.VISIBLE : View.INVISIBLE);
        if (statusUpdater != null)
        {
            handler.removeCallbacks(statusUpdater);
        }
        if (overlayVisible)
        {
            handler.post(statusUpdater);
        }
    }

    @Override
    public int getSourceType()
    {
        return 1;
    }

    @Override
    public boolean supportsPause()
    {
        return true;
    }

    @Override
    public boolean isMuted()
    {
        return false;
    }

    @Override
    public boolean isAudioEnabled()
    {
        return false;
    }

    @Override
    public RecordingSettings getProfile()
    {
        return new RecordingSettings(-1, "GOPRO", -1, -1, 0);
    }

    @Override
    public void onRecordingPaused()
    {

    }

    @Override
    public void onRecordingResumed()
    {

    }

    protected void releaseResources()
    {
        subscriptions.a();

        if (socket != null)
        {
            socket.close();
            socket = null;
        }

        if (keepAliveFuture != null)
        {
            // Cancel the runnable from repeating
            keepAliveFuture.cancel(true);
        }

        if (keepAliveExecutor != null)
        {
            keepAliveExecutor.shutdownNow();
            keepAliveExecutor = null;
        }

        if (multicastLock != null)
        {
            if (multicastLock.isHeld())
            {
                multicastLock.release();
            }
            multicastLock = null;
        }

        // Taking the lock makes any in-flight `decodeFrameLocked` finish first. Nulling `decoder`
        // afterwards makes later `decodeFrame` calls drop their frames.
        synchronized (decoderLock)
        {
            if (decoder != null)
            {
                try
                {
                    // Exceptions from stopping or releasing the codec are logged and not rethrown,
                    // so teardown and the failure path continue.
                    decoder.stop();
                    decoder.release();
                    decoder = null;
                }
                catch (Exception e)
                {
                    Logger.error(this, e, "Caught exception stopping and releasing decoder");
                }
            }
        }
    }

    /**
     * Frames that arrive after the decoder has been released are dropped silently.
     */
    protected void decodeFrame(byte[] frame)
    {
        synchronized (decoderLock)
        {
            if (decoder != null)
            {
                decodeFrameLocked(frame);
            }
        }
    }

    private void decodeFrameLocked(byte[] frame)
    {
        // Input
        int index = decoder.dequeueInputBuffer(1000 /*timeUs */);
        if (index >= 0)
        {
            ByteBuffer buffer = inputBuffers[index];
            // `clear` resets position to 0 and limit to capacity before `put`. A frame larger than
            // the buffer's capacity makes `put` throw `BufferOverflowException`.
            buffer.clear();
            // Fill buffer with data to decode
            buffer.put(frame);
            inputCount++;
            // Queue the buffer with a presentationTimeUs of 0
            decoder.queueInputBuffer(index, 0 /* offset */, frame.length, 0, 0);
        }

        // Output
        // Block for up to timeoutUs if no buffers are immediately available...
        // until timeout or we get a buffer.
        index = decoder.dequeueOutputBuffer(bufferInfo, 10000/*timeoutUs */);
        // Negative results other than a format change, such as a try-again timeout, are ignored
        // until the next frame.
        if (index >= 0)
        {
            outputCount++;
            // This 'true' request this frame to be rendered to the surface.
            decoder.releaseOutputBuffer(index, true);
        }
        else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
        {
            Logger.info(this, "Got updated output format " + decoder.getOutputFormat());
            // Subsequent data will conform to new format.
            inputBuffers = decoder.getInputBuffers();
        }
    }

    /**
     * Called from the receive pipeline thread on the first packet.
     */
    protected void notifyFrameListeners()
    {
        for (FrameListener listener : frameListeners)
        {
            listener.onStreamStarted();
        }
    }

    /**
     * Releases all resources, reports the failure to the listeners and hides the progress bar.
     */
    protected void handleFailure(String errorMessage, Throwable error)
    {
        // Resources are released before the listeners are notified, so no pipeline keeps feeding
        // frames after a failure is reported.
        releaseResources();
        for (FrameListener listener : frameListeners)
        {
            listener.onStreamFailed(errorMessage, error);
        }

        hideProgressBar();
    }


    protected void hideProgressBar()
    {
        // The `Handler` was created with the constructing thread's looper. Posting to it makes the
        // view change run there, not on the pipeline thread that calls this.
        handler.post(new HideProgressBarRunnable(this));
    }

    protected Runnable statusUpdater = new StatusUpdateRunnable(this);

    /**
     * Receive step: queues each datagram for the parse pipeline and announces stream start on the
     * first one.
     */
    static class PacketReceivedAction implements rx.b.b<DatagramPacket> {
      final GoProCameraControllerFragment fragment;

      PacketReceivedAction(GoProCameraControllerFragment fragment) {
        this.fragment = fragment;
      }

      @Override
      public void a(DatagramPacket packet)
      {
        fragment.packetQueue.add(packet);
        if (!fragment.listening)
        {
          fragment.listening = true;
          fragment.notifyFrameListeners();
        }
      }
    }

    static class ReceiveErrorAction implements rx.b.b<Throwable> {
      final GoProCameraControllerFragment fragment;

      ReceiveErrorAction(GoProCameraControllerFragment fragment) {
        this.fragment = fragment;
      }

      @Override
      public void a(Throwable error)
      {
        Logger.error(this, error, "Got error receiving packets from GoPro", new Object[0]);
        fragment.handleFailure("Receiving packets failed", error);
      }
    }

    /**
     * Parse step: appends the datagram's data to the parser and moves every complete frame into
     * `frameQueue`.
     */
    static class PacketParseAction implements rx.b.b<DatagramPacket> {
      final GoProCameraControllerFragment fragment;

      PacketParseAction(GoProCameraControllerFragment fragment) {
        this.fragment = fragment;
      }

      @Override
      public void a(DatagramPacket packet)
      {
        fragment.streamParser.append(packet.getData());
        while (fragment.streamParser.hasFrame())
        {
          fragment.frameQueue.add(fragment.streamParser.nextFrame());
        }
        // If the queue gets too full drop the oldest 100 packets
        if (fragment.packetQueue.size() > 200) {
          fragment.packetQueue.drainTo(new ArrayList(), 100);
        }
      }
    }

    static class ParseErrorAction implements rx.b.b<Throwable> {
      final GoProCameraControllerFragment fragment;

      ParseErrorAction(GoProCameraControllerFragment fragment) {
        this.fragment = fragment;
      }

      @Override
      public void a(Throwable error)
      {
        Logger.error(this, error, "Got error while parsing packets from queue", new Object[0]);
        fragment.handleFailure("Failed parsing packets", error);
      }
    }

    /**
     * Decode step: renders each frame and hides the progress bar after the first one.
     */
    static class FrameDecodeAction implements rx.b.b<byte[]> {
      final GoProCameraControllerFragment fragment;

      FrameDecodeAction(GoProCameraControllerFragment fragment) {
        this.fragment = fragment;
      }

      @Override
      public void a(byte[] frame)
      {
        fragment.decodeFrame(frame);
        if (!fragment.firstFrameShown)
        {
          fragment.firstFrameShown = true;
          fragment.hideProgressBar();
        }
        // If the queue gets too full drop the oldest 30 frames
        if (fragment.frameQueue.size() > 60) {
          fragment.frameQueue.drainTo(new ArrayList(), 30);
        }
      }
    }

    static class DecodeErrorAction implements rx.b.b<Throwable> {
      final GoProCameraControllerFragment fragment;

      DecodeErrorAction(GoProCameraControllerFragment fragment) {
        this.fragment = fragment;
      }

      @Override
      public void a(Throwable error)
      {
        Logger.error(this, error, "Got error while rendering frames from queue", new Object[0]);
        fragment.handleFailure("Failed rendering frames", error);
      }
    }

    /**
     * Posted through `hideProgressBar`, so the progress bar is changed on the handler's thread.
     */
    static class HideProgressBarRunnable implements Runnable {
      final GoProCameraControllerFragment fragment;

      HideProgressBarRunnable(GoProCameraControllerFragment fragment) {
        this.fragment = fragment;
      }

      @Override
      public void run()
      {
        fragment.progressBar.setVisibility(View.GONE);
      }
    }

    /**
     * Shows both queue lengths and re-posts itself every 1000 ms while the overlay is visible.
     * When the overlay is hidden, it stops rescheduling itself. For example, it shows "Packet
     * Queue Length - 3" over "Frame Queue Length - 1".
     */
    static class StatusUpdateRunnable implements Runnable {
      final GoProCameraControllerFragment fragment;

      StatusUpdateRunnable(GoProCameraControllerFragment fragment) {
        this.fragment = fragment;
      }

      @Override
      public void run()
      {
        if (fragment.overlayVisible)
        {
          String status = String.format(Locale.US, "Packet Queue Length - %d\nFrame Queue Length - %d",
                  fragment.packetQueue.size(),
                  fragment.frameQueue.size());
          fragment.statusText.setText(status);

          fragment.handler.postDelayed(fragment.statusUpdater, 1000L);
        }
      }
    }
}
