/*
 * Prepares and starts the live preview stream once three conditions hold: the view is resumed, a
 * camera has been set, and the camera reports it is ready for preview. Each condition is a task in
 * mPlayerPrepareObservable. Lifecycle and camera callbacks mark tasks completed or pending again,
 * and when all are complete the observable submits a PlayerPrepareCommand to
 * mPlayerCreationExecutor. That command gets a streamer, inflates or reuses the texture view on
 * mHandler while blocking on a latch, wires listeners and factories into the streamer, then starts
 * it with a configuration built from the camera.
 */
package com.torterex.wsdk.view;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;

import com.torterex.common.MultiSubjectObservable;
import com.torterex.common.contract.ICompletable;
import com.torterex.media.player.StreamingPreferences;
import com.torterex.media.player.contract.IMetaDataConsumer;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.player.contract.IVideoSizeListener;
import com.torterex.media.view.SurfaceTextureHolder;
import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.streaming.GpPlaybackStreamerConnectionDelegate;
import com.torterex.wsdk.streaming.IPlaybackStreamer;
import com.torterex.wsdk.streaming.StreamConfiguration;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

class PreviewWindowDelegate extends PreviewWindowDelegateBase {

    public static final String TAG = PreviewWindowDelegate.class.getSimpleName();

    // Tasks that must be completed before the player is prepared.
    private static final String SUBJECT_TASK_CAMERA_READY_FOR_PREVIEW = "camera_ready_for_preview";
    private static final String SUBJECT_TASK_HAVE_CAMERA = "have_camera";
    private static final String SUBJECT_TASK_VIEW_RESUMED = "view_resumed";

    // sequencer to check completion of all operations
    private final MultiSubjectObservable mPlayerPrepareObservable = new MultiSubjectObservable(true);

    // submitted once all tasks are completed
    private final class PlayerPrepareCommand implements Callable<Void> {

        @Override
        public Void call() throws InterruptedException {
            Log.d(TAG, "PlayerPrepareCommand call");
            // The platform check runs before the codec test on every prepare.
            checkPlatformSupport();

            // Without AVC support the command returns before replacing mStreamPlayer, so no
            // texture view is inflated and nothing is started.
            if (!isIsAvcCodecSupported()) {
                Log.w("Preview", "AVC not supported, empty streamer");
                return null;
            }
            // The listener is created on mHandler's thread and read back on the executor thread,
            // so it is handed over through an AtomicReference.
            final AtomicReference<IVideoSizeListener> videoSizeListenerRef = new AtomicReference<>();
            // Each prepare replaces mStreamPlayer with the streamer the connection delegate
            // currently provides.
            mStreamPlayer = mConnectionDelegate.getPlaybackStreamer();

            handlePreviewConnectionImage();

            final TextureView inflatedTextureView = getTextureView();

            if (inflatedTextureView != null) {
                // the stub was already inflated by an earlier prepare
                Log.d(TAG, "inflatedTextureView now available");
                // In this branch only a new aspect-ratio listener is made.
                // mSurfaceTextureHolder.prepare is not called again here.
                final CountDownLatch listenerCreatedLatch = new CountDownLatch(1);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoSizeListenerRef.set(createAspectRatioVideoListener(inflatedTextureView));
                        listenerCreatedLatch.countDown();
                    }
                });
                // Blocks the executor thread until the posted runnable has stored the listener, so
                // the get() below never reads it before it is set.
                listenerCreatedLatch.await();
            } else {
                final CountDownLatch viewInflatedLatch = new CountDownLatch(1);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The inflate listener is set before inflate() in the same runnable, so it
                        // is in place when the stub inflates.
                        mLiveStreamStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                            @Override
                            public void onInflate(final ViewStub stub, final View textureView) {
                                Log.d(TAG, "stub onInflate," + textureView.toString());
                                TextureView texture = (TextureView) textureView;
                                // The streamer's SurfaceTexture is attached to the freshly
                                // inflated view through the holder.
                                final SurfaceTexture surfaceTexture = mStreamPlayer.getSurfaceTexture();
                                mSurfaceTextureHolder.prepare(texture, surfaceTexture);
                                videoSizeListenerRef.set(createAspectRatioVideoListener(texture));
                                viewInflatedLatch.countDown();
                            }
                        });
                        mLiveStreamStub.inflate();
                    }
                });
                // Waits until onInflate has run, so the view exists and the listener is stored
                // before the streamer is configured.
                viewInflatedLatch.await();
            }
            // All listeners, the metadata consumer and the renderer factory are set on the
            // streamer before startPlayer calls start().
            mStreamPlayer.setPlaybackReadyListener(new PlaybackReady());
            mStreamPlayer.setVideoSizeListener(videoSizeListenerRef.get());
            mStreamPlayer.setMetadataConsumer(mMetaDataConsumer);
            mStreamPlayer.setVideoRendererFactory(mRendererFactory);
            startPlayer();
            return null;
        }
    }

    private final GpPlaybackStreamerConnectionDelegate mConnectionDelegate;
    private final SurfaceTextureHolder mSurfaceTextureHolder;
    private IPlaybackStreamer mStreamPlayer;
    private ViewStub mLiveStreamStub;

    public PreviewWindowDelegate(PreviewWindow previewWindow) {
        super(previewWindow);
        mConnectionDelegate = new GpPlaybackStreamerConnectionDelegate();
        mSurfaceTextureHolder = new SurfaceTextureHolder();
        // Starts as the EMPTY streamer rather than null, so calls made before the first prepare
        // still have an object to act on.
        mStreamPlayer = IPlaybackStreamer.EMPTY;
        mLiveStreamStub = (ViewStub) findViewById(R.id.stub_live_stream);

        // All three tasks begin pending, so nothing is prepared until each has been completed at
        // least once.
        mPlayerPrepareObservable.registerTask(SUBJECT_TASK_VIEW_RESUMED);
        mPlayerPrepareObservable.registerTask(SUBJECT_TASK_HAVE_CAMERA);
        mPlayerPrepareObservable.registerTask(SUBJECT_TASK_CAMERA_READY_FOR_PREVIEW);

        // callback to get notified when all operations are complete and we can start/restart the player
        mPlayerPrepareObservable.register(new ICompletable() {
            @Override
            public void onComplete() {
                Log.d(MultiSubjectObservable.TAG, "submit mPlayerPrepareCommand");
                // Each time all tasks complete, a fresh command is submitted, so a pause and
                // resume, or a camera going not-ready and back, triggers another prepare.
                mPlayerCreationExecutor.submit(new PlayerPrepareCommand());
            }
        });
    }

    private void startPlayer() {
        Log.d(TAG, "startPlayer");
        // LTP is requested only when the stored preference allows UDP receive and the camera
        // supports it; if either is false, it is off.
        boolean udpCodecReceiveSupported = StreamingPreferences.isUdpReceiveSupported(getContext())
                && mCamera.isLtpSupported();

        StreamConfiguration streamConfig = new StreamConfiguration.Builder()
                .setCameraGuid(mCamera.getGuid())
                .setUseLtp(udpCodecReceiveSupported)
                .setServerIp(mCamera.getIpAddress())
                .setBufferingThresholdUs(mCamera.getPreviewStreamBufferingThresholdUs())
                .setVideoPids(4113)
                .build();

        mStreamPlayer.start(streamConfig);
        mStreamPlayer.setSurfaceTextureHolder(mSurfaceTextureHolder);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        mOrientation = mPreviewWindow.getResources().getConfiguration().orientation;
        createThreads();
        mConnectionDelegate.onResume(getContext());
        // The task is marked done last, after orientation, threads and the connection delegate are
        // set up, because completing the final pending task submits the prepare command.
        mPlayerPrepareObservable.taskCompleted(SUBJECT_TASK_VIEW_RESUMED);
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        // Marking the task pending again stops a later camera event from preparing the player
        // while paused.
        mPlayerPrepareObservable.registerTask(SUBJECT_TASK_VIEW_RESUMED);
        mConnectionDelegate.onPause(getContext());
        destroyThreads();
    }

    /**
     * Sets camera object and begins playing a live stream
     *
     * @param camera       {@link GoProCamera} to connect with
     * @param metaConsumer {@link IMetaDataConsumer} which will consume packaged metadata from the stream
     */
    @Override
    public void setCamera(GoProCamera camera, IVideoRendererFactory rendererFactory, IMetaDataConsumer metaConsumer) {
        super.setCamera(camera, rendererFactory, metaConsumer);
        // Setting a camera again after the task is already complete makes another taskCompleted
        // call, but the call is the same either way.
        mPlayerPrepareObservable.taskCompleted(SUBJECT_TASK_HAVE_CAMERA);
    }

    @Override
    protected void onCameraReadyForPreview(boolean ready) {
        if (ready) {
            mPlayerPrepareObservable.taskCompleted(SUBJECT_TASK_CAMERA_READY_FOR_PREVIEW);
        } else {
            // A not-ready camera puts the task back to pending, so the next ready report completes
            // the set again.
            mPlayerPrepareObservable.registerTask(SUBJECT_TASK_CAMERA_READY_FOR_PREVIEW);
        }
    }

    @Override
    protected boolean hasStreamPlayer() {
        // This is false only if the connection delegate handed back null, since the field starts
        // as EMPTY.
        return mStreamPlayer != null;
    }

    private TextureView getTextureView() {
        // the stub has no parent once it has been inflated into the texture view
        if (mLiveStreamStub.getParent() == null) {
            return (TextureView) findViewById(R.id.surface_preview);
        } else {
            return null;
        }
    }

}
