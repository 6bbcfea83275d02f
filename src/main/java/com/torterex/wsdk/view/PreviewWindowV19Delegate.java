/*
 * Runs a live camera preview on a TextureView by gating two steps on lifecycle events. One
 * observable gates building a streamer: once the view is resumed and setCamera asks for a player,
 * a background task checks platform and UDP support, then the main-thread handler builds the
 * streamer pipeline. A second observable gates playback: the streamer resumes and PreviewService
 * is told to start only after the view is resumed, a player exists and the camera reports it is
 * ready. onPause re-arms the resumed task on both observables, pauses the streamer and sends the
 * stop request to the service.
 */
package com.torterex.wsdk.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.torterex.common.MultiSubjectObservable;
import com.torterex.common.contract.ICompletable;
import com.torterex.media.player.MultiProgramStreamer;
import com.torterex.media.player.StreamingPreferences;
import com.torterex.media.player.contract.IMetaDataConsumer;
import com.torterex.media.player.contract.IStreamer;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.view.IViewSurface;
import com.torterex.media.view.OnSurfaceStatusChangedListener;
import com.torterex.media.view.TextureViewSurface;
import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.internal.GpConfiguration;
import com.torterex.wsdk.service.PreviewService;
import com.torterex.wsdk.streaming.StreamerPipeline;

import java.util.UUID;
import java.util.concurrent.Callable;

/*package*/ class PreviewWindowV19Delegate extends PreviewWindowDelegateBase {

    public static final String TAG = PreviewWindowV19Delegate.class.getSimpleName();
    /**
     * These subject keys name the pending tasks that each observable waits on; the same RESUMED
     * key is used by both observables.
     */
    private static final String SUBJECT_TASK_NEEDS_NEW_PLAYER = "preview_needs_new_player";
    private static final String SUBJECT_TASK_RESUMED = "preview_task_resumed";
    private static final String SUBJECT_TASK_PLAYER_CREATED = "preview_streamer_created";
    private static final String SUBJECT_TASK_CAMERA_ON = "preview_camera_on";
    private final MultiSubjectObservable mPlayerCreationObservable = new MultiSubjectObservable(true);
    private final MultiSubjectObservable mPipelineResumeObservable = new MultiSubjectObservable(true);

    private boolean mIsResumed;
    /**
     * Starts as the EMPTY streamer, so pause, resume, setSurface and teardown can be called before
     * any real player is built.
     */
    private IStreamer mStreamer = IStreamer.EMPTY;
    /**
     * Random per delegate instance; it is the key passed to the streamer's pause and resume,
     * separate from the camera GUID sent to the service.
     */
    private final String mGuid = UUID.randomUUID().toString();
    private IViewSurface mPreviewCanvasHolder;
    /**
     * Submitted to the player-creation executor, so the platform check and preference read happen
     * off the main thread; the build itself is posted back to mHandler.
     */
    private final Callable<Void> mCreatePlayerCommand = new Callable<Void>() {
        @Override
        public Void call() {
            checkPlatformSupport();
            final boolean isUdpReceiveSupported = StreamingPreferences.isUdpReceiveSupported(getContext());

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "preview, mIsResumed," + mIsResumed);
                    // Checked again on the handler thread because onPause may have run while the
                    // background part was executing; a paused view builds no player.
                    if (mIsResumed) {
                        // LTP (UDP) is used only when the camera supports it and the device
                        // preference allows UDP receive; otherwise the pipeline is built with LTP
                        // off.
                        boolean ltpMode = mCamera.isLtpSupported() && isUdpReceiveSupported;
                        createPlayer(ltpMode);
                        // Creating the player satisfies one of the three tasks the pipeline-resume
                        // observable waits for.
                        mPipelineResumeObservable.taskCompleted(SUBJECT_TASK_PLAYER_CREATED);
                        handlePreviewConnectionImage();
                    }
                }
            });

            return null;
        }
    };

    public PreviewWindowV19Delegate(PreviewWindow view) {
        super(view);

        mPlayerCreationObservable.registerTask(SUBJECT_TASK_RESUMED);

        mPlayerCreationObservable.register(new ICompletable() {
            @Override
            public void onComplete() {
                Log.d(MultiSubjectObservable.TAG, "preview_ CREATE PLAYER");
                // Re-registering NEEDS_NEW_PLAYER right after submitting marks it pending again,
                // so a later requestPlayerCreation must complete it before another build.
                mPlayerCreationExecutor.submit(mCreatePlayerCommand);
                mPlayerCreationObservable.registerTask(SUBJECT_TASK_NEEDS_NEW_PLAYER); // reset...
            }
        });

        mPipelineResumeObservable.registerTask(SUBJECT_TASK_RESUMED);
        mPipelineResumeObservable.registerTask(SUBJECT_TASK_PLAYER_CREATED);
        mPipelineResumeObservable.registerTask(SUBJECT_TASK_CAMERA_ON);
        // Resumes playback only after RESUMED, PLAYER_CREATED and CAMERA_ON have all been
        // completed; mIsResumed is checked again on the handler in case a pause came in first.
        mPipelineResumeObservable.register(new ICompletable() {
            @Override
            public void onComplete() {
                mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsResumed) {
                            resumeStreamer();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        createThreads();
    }

    @Override
    public void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow");
        // Passing null drops every pending runnable on the handler, so queued player builds or
        // resumes cannot run after the threads are destroyed.
        mHandler.removeCallbacksAndMessages(null);
        destroyThreads();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        mIsResumed = true;
        mPlayerCreationObservable.taskCompleted(SUBJECT_TASK_RESUMED);
        mPipelineResumeObservable.taskCompleted(SUBJECT_TASK_RESUMED);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        mIsResumed = false;
        // Re-arming RESUMED on both observables means the next onResume must complete it again
        // before a new build or resume can happen.
        mPlayerCreationObservable.registerTask(SUBJECT_TASK_RESUMED);
        mPipelineResumeObservable.registerTask(SUBJECT_TASK_RESUMED);
        mStreamer.pause(mGuid);
        stopStreamerService(getContext(), mCamera.getGuid());
    }

    @Override
    public void setCamera(GoProCamera camera, IVideoRendererFactory videoRendererFactory, final IMetaDataConsumer metaDataConsumer) {
        super.setCamera(camera, videoRendererFactory, metaDataConsumer);
        // Each new camera requests a fresh player, because the pipeline depends on the camera's IP
        // address, LTP support and buffering threshold.
        requestPlayerCreation();
    }

    @Override
    protected void onCameraReadyForPreview(boolean ready) {
        if (ready) {
            mPipelineResumeObservable.taskCompleted(SUBJECT_TASK_CAMERA_ON);
        } else {
            // Marking CAMERA_ON pending again blocks the resume path until the camera reports it
            // is ready once more.
            mPipelineResumeObservable.registerTask(SUBJECT_TASK_CAMERA_ON);
        }
    }

    @Override
    protected boolean hasStreamPlayer() {
        return mStreamer != null;
    }

    @Override
    protected void initChildViews() {
        TextureView canvas = (TextureView) findViewById(R.id.surface_preview);
        mPreviewCanvasHolder = new TextureViewSurface(canvas);
        // Surface readiness and player creation happen in no fixed order: this listener covers a
        // surface that arrives after the player, and createPlayer covers the reverse.
        mPreviewCanvasHolder.setSurfaceListener(new OnSurfaceStatusChangedListener() {
            @Override
            public void onSurfaceReady(Surface surface, int width, int height) {
                updateStreamerSurface(surface);
            }

            @Override
            public void onSurfaceDestroyed() {
                // A null surface detaches the streamer from the destroyed texture.
                updateStreamerSurface(null);
            }
        });
    }

    private void updateStreamerSurface(Surface surface) {
        mStreamer.setSurface(0, surface);
    }

    private void resumeStreamer() {
        mStreamer.resume(mGuid);
        startStreamerService(getContext(), mCamera.getGuid());
    }

    private void startStreamerService(Context context, String destinationGuid) {
        Intent i = new Intent(context, PreviewService.class);
        i.putExtra(PreviewService.EXTRA_OP_CODE, PreviewService.OP_PREVIEW_START);
        i.putExtra(PreviewService.EXTRA_CAMERA_GUID_STRING, destinationGuid);
        context.startService(i);
    }

    /**
     * The stop request is also sent through startService; PreviewService tells start from stop by
     * the op code extra.
     */
    private void stopStreamerService(Context context, String destinationGuid) {
        Intent i = new Intent(context, PreviewService.class);
        i.putExtra(PreviewService.EXTRA_OP_CODE, PreviewService.OP_PREVIEW_STOP);
        i.putExtra(PreviewService.EXTRA_CAMERA_GUID_STRING, destinationGuid);
        context.startService(i);
    }

    private void requestPlayerCreation() {
        // PLAYER_CREATED is re-armed before the build is requested so the resume path waits for
        // the new streamer instead of resuming the old one.
        mPipelineResumeObservable.registerTask(SUBJECT_TASK_PLAYER_CREATED);
        mPlayerCreationObservable.taskCompleted(SUBJECT_TASK_NEEDS_NEW_PLAYER);
    }

    private void createPlayer(boolean useUdp) {
        // The old streamer is torn down and replaced by EMPTY before any check, so an early return
        // for missing AVC support leaves a no-op streamer rather than a stale one.
        mStreamer.teardown();
        mStreamer = IStreamer.EMPTY;

        if (!isIsAvcCodecSupported()) {
            Log.w("Preview", "AVC not supported, empty streamer");
            return;
        }
        AspectRatioVideoListener videoListener = createAspectRatioVideoListener((TextureView) findViewById(R.id.surface_preview));
        // The same datagram size is given to both the pipeline and the streamer so the two agree
        // on packet size in LTP mode.
        int mtu = GpConfiguration.getInstance().getMaxLtpDatagramSize();

        StreamerPipeline pipeline = new StreamerPipeline.Builder()
                .setUseLtp(useUdp)
                .setIpAddress(mCamera.getIpAddress())
                .setMaxLtpDatagramSize(mtu)
                .setPlaybackReadyListener(new PlaybackReady())
                .setVideoPids(4113)
                .setVideoSizeListeners(videoListener)
                .setBufferingThresholdUs(mCamera.getPreviewStreamBufferingThresholdUs())
                .setVideoRendererFactory(mRendererFactory)
                .setHandler(mHandler)
                .build();

        Log.d(TAG, "createPlayer: MultiProgramStreamer.Builder");
        // The streamer is built from the pipeline's downloader, buffer pool, demux filters and
        // players, so the pipeline must be built first.
        mStreamer = new MultiProgramStreamer.Builder()
                .setUseLtp(useUdp)
                .setDownloader(pipeline.getDownloader())
                .setMaxDatagramSize(mtu)
                .setDownloadBuffers(pipeline.getDownloadBufferPool())
                .setDemuxFilters(pipeline.getDemuxFilters())
                .setPlayers(pipeline.getPlayers())
                .setMetaDataConsumer(mMetaDataConsumer)
                .build();

        // Binds whatever surface the texture holder already has, because onSurfaceReady may have
        // fired before this streamer existed.
        updateStreamerSurface(mPreviewCanvasHolder.getSurface());
    }
}
