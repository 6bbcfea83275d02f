/*
 * Picks which child of a PreviewWindow to show (live preview, starting spinner or one of several
 * camera-status screens) from camera state, and wires up taps, layout mirroring and saved
 * orientation. Camera notifications enter through onDataChanged, which turns state into a child
 * index via getPreviewStatusResource and posts it to mHandler. From there setDisplayedChild hands
 * it to a single-thread executor that drops repeats, then messages mHandler back to switch the
 * child. setCamera must run before onResume, onPause or any notification, since those dereference
 * mCamera and mCameraFacade. Subclasses supply whether a stream player exists and react to preview
 * readiness.
 */
package com.torterex.wsdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.torterex.media.player.StreamingPreferences;
import com.torterex.media.player.contract.IMetaDataConsumer;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.media.player.contract.OnPlaybackReadyListener;
import com.torterex.media.renderer.GpStreamingVideoRendererFactory;
import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.CameraFacade;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.operation.setting.GpSettingGateway;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

import java.util.EnumSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

abstract class PreviewWindowDelegateBase {

    private static final String TAG = PreviewWindowDelegateBase.class.getSimpleName();

    private static final String PREVIEW_CREATION_THREAD = "gppreviewlifecycle";
    private static final String PREVIEW_MSG_THREAD = "gppreviewmsg";

    /**
     * After posting any index other than the starting view, the message thread sleeps this long,
     * so back-to-back display changes are spaced at least 500 ms apart.
     */
    private static final int PREVIEW_MSG_DELAY_MS = 500;

    /**
     * These are child positions handed to superDisplayChild and compared with getDisplayedChild,
     * so each must be the position of the matching child in the preview window.
     */
    private static final int INDEX_VIEW_PREVIEW = 0;
    private static final int INDEX_VIEW_PREVIEW_STARTING = 1;
    private static final int INDEX_VIEW_CAMERA_OFF = 2;
    private static final int INDEX_VIEW_CAMERA_BUSY = 3;
    private static final int INDEX_VIEW_PREVIEW_NOT_SUPPORTED = 4;
    private static final int INDEX_VIEW_WIFI_NOT_ATTACHED = 5;
    private static final int INDEX_VIEW_PREVIEW_NOT_SUPPORTED_SETTINGS = 6;
    private static final int INDEX_VIEW_PREVIEW_NOT_SUPPORTED_PLAYBACK = 7;
    @SuppressWarnings("unused")
    private static final int INDEX_VIEW_INVALID = -1;

    /**
     * Message codes splitting built-in children from children beyond mInternalChildThreshold, so
     * clearing pending messages of one kind leaves the other kind queued.
     */
    private static final int WHAT_INTERNAL_MSG = 1;
    private static final int WHAT_EXTERNAL_MSG = 2;

    protected final PreviewWindow mPreviewWindow;
    protected GoProCamera mCamera;
    private CameraFacade mCameraFacade;
    protected IVideoRendererFactory mRendererFactory;
    protected IMetaDataConsumer mMetaDataConsumer;
    private PreviewWindow.OnTapListener mOnTapListener;
    /**
     * Passed unchanged to every AspectRatioVideoListener this delegate creates;
     * setAspectRatioStrategy only affects listeners created afterwards.
     */
    private int mAspectRatioStrategy = 3;
    /**
     * Child count taken at construction, before initChildViews runs; any index at or above it is
     * treated as an external child.
     */
    protected final int mInternalChildThreshold;
    protected PreviewWindow.IPreviewTracker mTracker = null;

    /**
     * While set, onDataChanged skips recomputing the status view, so the starting view stays up
     * until a CameraReady notification reports the BOSS ready and clears it.
     */
    private boolean mFlagCameraRestarting = false;
    protected int mOrientation;
    private boolean mIsAvcCodecSupported = true;
    protected ExecutorService mPlayerCreationExecutor;
    /**
     * Single-thread executor that serialises every display change so the duplicate check and the
     * spacing delay see them in order.
     */
    protected ExecutorService mPreviewMsgUpdator = null;

    private View mStartingPreview;
    /**
     * Last readiness seen by checkCameraReadyForPreview; it starts false, so the first ready
     * report counts as a change.
     */
    private boolean mIsCameraReadyForPreview;
    /**
     * Setting sent to the camera each time readiness goes from false to true.
     */
    private static final SettingOption mSetCameraPV = new SettingOption("Start Preview", 2, "/camera/PV");

    public PreviewWindowDelegateBase(PreviewWindow previewWindow) {
        this.mPreviewWindow = previewWindow;
        this.mInternalChildThreshold = previewWindow.getChildCount();
        mPlayerCreationExecutor = createExecutorService(PREVIEW_CREATION_THREAD);
        mPreviewMsgUpdator = createExecutorService(PREVIEW_MSG_THREAD);
        // Kept so setOnTapListener can give the starting spinner the same touch handling as the
        // window itself.
        mStartingPreview = findViewById(R.id.progress_starting_preview);
        initChildViews();
    }

    protected void initChildViews(){};
    
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the delegate, and all child switches run there. A message only switches the child
     * when it differs from the one shown. The tracker call reads mCameraFacade, so it needs
     * setCamera to have run first.
     */
    protected final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int index = msg.arg1;
            if (getDisplayedChild() != index) {
                Log.d(TAG, "set displayed child: " + index);
                superDisplayChild(index);

                // Parameter tracking
                if (index == INDEX_VIEW_PREVIEW_NOT_SUPPORTED && mTracker != null) {
                    mTracker.trackPreview("Incompatible settings: " + mCameraFacade.getVideoResolutionText() + "/" + mCameraFacade.getFrameRateText() + "/" + (mCamera.isProtuneOn() ? "On" : "Off"));
                }
            }
        }

    };

    /**
     * Unwraps the parent's state from a SavedState; any other Parcelable is returned as is, so the
     * view's superclass always gets its own state back.
     */
    public Parcelable getRestoreInstanceSuperState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            return state;
        }

        return ((SavedState)state).getSuperState();
    }

    /**
     * Carries only the orientation across instance-state saves, on top of the parent view's state.
     */
    private static class SavedState extends View.BaseSavedState {

        int mOrientation;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads fields in the same order writeToParcel writes them; adding a field means changing
         * both together.
         */
        private SavedState(Parcel in) {
            super(in);
            mOrientation = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mOrientation);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }

    public void setAspectRatioStrategy(int strategy) {
        mAspectRatioStrategy = strategy;
    }

    /**
     * A null renderer factory falls back to the default streaming factory, so mRendererFactory is
     * never null after this call, while a null metadata consumer is kept as null.
     */
    public void setCamera(GoProCamera camera, IVideoRendererFactory rendererFactory, IMetaDataConsumer metaDataConsumer) {
        mCamera = camera;
        mCameraFacade = new CameraFacade(getContext(), mCamera);
        mRendererFactory = rendererFactory != null ? rendererFactory : new GpStreamingVideoRendererFactory(getContext());
        mMetaDataConsumer = metaDataConsumer;
    }

    protected boolean isIsAvcCodecSupported() {
        return mIsAvcCodecSupported;
    }

    public void setPreviewTracker(PreviewWindow.IPreviewTracker tracker) {
        mTracker = tracker;
    }

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = null;

    /**
     * Replaces any earlier listener, then on every global layout copies the size and position of
     * the target onto layoutToAdjust. The target is the surface view while the preview child is
     * shown and the whole window otherwise. The surface lookup is done once and cached for later
     * layouts.
     */
    public void matchLayoutAndPositioning(final ViewGroup layoutToAdjust) {
        removeLayoutAndPositioningListener();
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private View mSurfacePreview;

            @Override
            public void onGlobalLayout() {
                // Follow the surface preview while it is shown, otherwise the whole preview window
                View mappingTarget = null;
                if (getDisplayedChild() == INDEX_VIEW_PREVIEW) {
                    if (mSurfacePreview == null) {
                        mSurfacePreview = findViewById(R.id.surface_preview);
                    }
                    mappingTarget = mSurfacePreview;
                }
                if (mappingTarget == null) {
                    mappingTarget = mPreviewWindow;
                }
                ViewGroup.LayoutParams targetLayoutParams = layoutToAdjust.getLayoutParams();
                targetLayoutParams.width = mappingTarget.getWidth();
                targetLayoutParams.height = mappingTarget.getHeight();
                layoutToAdjust.setLayoutParams(targetLayoutParams);
                layoutToAdjust.setX(mappingTarget.getX());
                layoutToAdjust.setY(mappingTarget.getY());
            }
        };
        mPreviewWindow.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    public void removeLayoutAndPositioningListener() {
        if (mOnGlobalLayoutListener == null) {
            return;
        }

        // The removal throws IllegalStateException once the observer is no longer alive; that case
        // is ignored so detaching can call this freely.
        try {
            mPreviewWindow.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        } catch (IllegalStateException e) {
        }
    }

    public void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow");
        // Posted so the window has been measured and getWidth is real. The height is then forced
        // to a 4:3 ratio of the width.
        mPreviewWindow.post(new Runnable() {

            @Override
            public void run() {
                ViewGroup.LayoutParams lp = mPreviewWindow.getLayoutParams();
                lp.width = mPreviewWindow.getWidth();
                // For example, a width of 1080 gives 1080 * 3 / 4.0 = 810.
                lp.height = (int)(lp.width * 3 / 4.0);
                Log.d(TAG, "initial setLayoutParams,w/h," + lp.width + "," + lp.height);
                mPreviewWindow.setLayoutParams(lp);
            }
        });
    }

    public void onDetachedFromWindow() {

    }

    protected Parcelable onSaveInstanceState(Parcelable superState) {
        SavedState ss = new SavedState(superState);
        ss.mOrientation = mOrientation;
        return ss;
    }

    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            return;
        }

        SavedState ss = (SavedState)state;

        mOrientation = ss.mOrientation;
    }

    public boolean performClick() {
        if (mOnTapListener != null) {
            mOnTapListener.execute();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops camera notifications, drops queued child switches and resets the last index. Without
     * the reset, the first setDisplayedChild after resuming would be dropped whenever it repeats
     * the index last sent before pausing, even though its message was cleared.
     */
    public void onPause(){
        mCamera.unregisterObserver(mPreviewWindow);
        mHandler.removeCallbacksAndMessages(null);
        mLastPreviewMessageIndex = -1;
    }

    public void onResume() {
        // If the spinner is up on resume and the camera or BOSS is not ready, the restart flag
        // keeps status recomputation from replacing it until readiness is reported.
        if (getDisplayedChild() == INDEX_VIEW_PREVIEW_STARTING) {
            mFlagCameraRestarting = !(mCamera.isCameraReady() && mCamera.isBOSSReady());
        }
        mCamera.registerObserver(mPreviewWindow);
    }

    private volatile int mLastPreviewMessageIndex = -1;
    /**
     * Returns at once; the switch happens later on mHandler. Submitting can still be rejected if
     * destroyThreads shuts the executor down between the isShutdown check and submit, and that
     * case is ignored.
     */
    public void setDisplayedChild(final int index) {
        try{
            if(!mPreviewMsgUpdator.isShutdown()){
                // All display changes pass through one thread in order. mLastPreviewMessageIndex
                // is read and written there and reset by onPause, so a repeated index is dropped
                // without posting.
                mPreviewMsgUpdator.submit(new Callable<Void>() {

                    @Override
                    public Void call() throws InterruptedException {
                        Log.d(TAG, "sdc: old/new,"+mLastPreviewMessageIndex+","+index);
                        if(mLastPreviewMessageIndex != index){
                            mLastPreviewMessageIndex = index;
                            // Indexes below the child count captured at construction go out
                            // as internal messages, the rest as external. With 8 built-in
                            // children, index 7 is still internal and 8 is external. Each
                            // kind keeps only its newest pending message.
                            int what = index < mInternalChildThreshold ? WHAT_INTERNAL_MSG : WHAT_EXTERNAL_MSG;
                            //remove pending messages
                            mHandler.removeMessages(what);

                            //send the new one
                            mHandler.sendMessage(Message.obtain(mHandler, what, index, 0));
                            // The starting view is not delayed, so a following switch to the live
                            // preview can land straight after it. destroyThreads interrupts this
                            // sleep, and the InterruptedException ends the task.
                            if(index != INDEX_VIEW_PREVIEW_STARTING){
                                Thread.sleep(PREVIEW_MSG_DELAY_MS);
                            }
                        }
                        return null;
                    }
                });
            }
        }catch(RejectedExecutionException e){}
    }

    /**
     * The CameraReady branch sets the restart flag when the camera is up but the BOSS is not, and
     * clears it once both are ready. Power changes also re-check preview readiness. Power, general
     * or mode changes recompute the status child unless a restart is in progress.
     */
    public void onDataChanged(EnumSet<CameraFields> fields) {
        if (fields.contains(CameraFields.CameraReady)) {
            checkCameraReadyForPreview();
            if (mCamera.isCameraReady()) {
                boolean isBossReady = mCamera.isBOSSReady();
                if (!isBossReady) {
                    mFlagCameraRestarting = true;
                    setDisplayedChild(INDEX_VIEW_PREVIEW_STARTING);
                    Log.i(TAG, "READY displayed child " + getDisplayedChild() + " mFlagCameraRestarting " + mFlagCameraRestarting);
                } else {
                    mFlagCameraRestarting = false;
                }
            }
        }
        if (fields.contains(CameraFields.CameraPower)) {
            checkCameraReadyForPreview();
        }
        if (fields.contains(CameraFields.CameraPower) || fields.contains(CameraFields.General) || fields.contains(CameraFields.GeneralExtended) || fields.contains(CameraFields.Mode)) {
            if (mFlagCameraRestarting) {
                return;
            }
            handlePreviewConnectionImage(getPreviewStatusResource());
        }
    }

    public void setOnTapListener(PreviewWindow.OnTapListener listener) {
        mOnTapListener = listener;
        // One listener instance is shared by the window and the spinner, so taps on either reach
        // the same gesture detector and tap listener.
        View.OnTouchListener onTouchListener = createSetPreviewOnTap();
        mPreviewWindow.setOnTouchListener(onTouchListener);
        mStartingPreview.setOnTouchListener(onTouchListener);
    }

    /**
     * Taps go through a GestureDetector so only confirmed single taps, not the first half of a
     * double tap, end up in performClick and the registered OnTapListener.
     */
    private View.OnTouchListener createSetPreviewOnTap() {
        return new View.OnTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener(new PreviewWindow.OnTapListener() {
                @Override
                public void execute() {
                    performClick();
                }
            }));

            @Override
            public boolean onTouch(View v, MotionEvent m) {
                return gestureDetector.onTouchEvent(m);
            }
        };
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private PreviewWindow.OnTapListener mOnSingleTapListener;

        public GestureListener(PreviewWindow.OnTapListener onSingleTapListener) {
            mOnSingleTapListener = onSingleTapListener;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mOnSingleTapListener != null) {
                mOnSingleTapListener.execute();
            }
            return true;
        }

        /**
         * Returning false leaves double taps unconsumed; such a tap never becomes a confirmed
         * single tap, so it does not reach the tap listener.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // double taps are not handled
            return false;
        }

        /**
         * Returning true on down makes the touch listener consume ACTION_DOWN, which is required
         * for the view to keep getting the rest of the gesture so a single tap can be confirmed.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    protected final void superDisplayChild(int child) {
        mPreviewWindow.superSetDisplayChild(child);
    }

    protected final int getDisplayedChild() {
        return mPreviewWindow.getDisplayedChild();
    }

    protected final View findViewById(int id) {
        return mPreviewWindow.findViewById(id);
    }

    protected Context getContext() {
        return mPreviewWindow.getContext();
    }

    protected void checkPlatformSupport() {
        // The AVC result arrives through a callback. Until it comes, mIsAvcCodecSupported stays
        // true, so preview counts as supported. A false result is reported to the tracker.
        StreamingPreferences.checkAvcCodecSupported(getContext(), new StreamingPreferences.AvcCodecSupportResult() {
            @Override
            public void onAvcCodecSupportResult(boolean result) {
                mIsAvcCodecSupported = result;
                if(!result){
                    if (mTracker != null) {
                        mTracker.onJBDeviceWithUnsupportedCodec();
                    }
                }
            }
        });

        StreamingPreferences.checkUdpReceiveSupported(getContext());
    }

    /**
     * Recreates only executors that have been shut down, so calling it while they are running
     * keeps the existing threads and their queued tasks.
     */
    protected void createThreads(){
        if(mPlayerCreationExecutor.isShutdown()){
            mPlayerCreationExecutor = createExecutorService(PREVIEW_CREATION_THREAD);
        }
        if(mPreviewMsgUpdator.isShutdown()){
            mPreviewMsgUpdator = createExecutorService(PREVIEW_MSG_THREAD);
        }
    }

    protected void destroyThreads(){
        // shutdownNow also interrupts a running task, which cuts short the spacing sleep in
        // setDisplayedChild.
        mPlayerCreationExecutor.shutdownNow();
        mPreviewMsgUpdator.shutdownNow();
    }

    /**
     * Each executor runs its tasks one at a time on a single thread with the given name.
     */
    protected static ExecutorService createExecutorService(final String threadName){
        return Executors.newSingleThreadExecutor(new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, threadName);
            }
        });
    }
    
    protected AspectRatioVideoListener createAspectRatioVideoListener(TextureView textureView) {
        return new AspectRatioVideoListener(mPreviewWindow, textureView, mAspectRatioStrategy);
    }

    protected abstract boolean hasStreamPlayer();

    protected abstract void onCameraReadyForPreview(boolean isReady);

    /**
     * Called by the player. Readiness is moved onto mHandler before it checks the shown child and
     * asks for the preview, and errors go to the current error listener.
     */
    protected class PlaybackReady implements OnPlaybackReadyListener {

        @Override
        public void onPlaybackReady() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (getDisplayedChild() != INDEX_VIEW_PREVIEW) {
                        Log.d(TAG, "playback ready, update child index");
                        setDisplayedChild(INDEX_VIEW_PREVIEW);
                    } else {
                        Log.d(TAG, "playback ready, already showing");
                    }
                }
            });
        }

        @Override
        public void onError() {
            mOnPlaybackError.onPlaybackError();
        }
    }

    /**
     * Get the index of the child view matching the current camera state
     * 
     * @return the child view index to display
     */
    private int getPreviewStatusResource() {
        // States are checked in priority order: detached, powered off, busy, settings or playback
        // mode, unsupported preview, then player present. For example, a camera that is attached,
        // on, idle and in video mode with supported preview but no stream player yet yields the
        // starting view. A detached camera whose model is 1 gets the wifi view instead of
        // camera-off.
        if (!mCamera.isCameraAttached()) {
            return (mCamera.getModel() == 1) ? INDEX_VIEW_WIFI_NOT_ATTACHED : INDEX_VIEW_CAMERA_OFF;
        } else {
            if (!mCamera.isCameraOn()) {
                if (mTracker != null) {
                    mTracker.trackPreview("Camera power off");
                }
                return INDEX_VIEW_CAMERA_OFF;
            } else if (mCameraFacade.isCameraBusy()) {
                return INDEX_VIEW_CAMERA_BUSY;
            } else {
                if (mCamera.getMode() == CameraModes.Settings) {
                    return INDEX_VIEW_PREVIEW_NOT_SUPPORTED_SETTINGS;
                } else if (mCamera.getMode() == CameraModes.Playback) {
                    return INDEX_VIEW_PREVIEW_NOT_SUPPORTED_PLAYBACK;
                }
                if (isPreviewNotSupported()) {
                    return INDEX_VIEW_PREVIEW_NOT_SUPPORTED;
                } else {
                    return (!hasStreamPlayer()) ? INDEX_VIEW_PREVIEW_STARTING : INDEX_VIEW_PREVIEW;
                }
            }
        }
    }

    protected class DefaultPlaybackError implements PreviewWindow.PlaybackErrorListener {

        @Override
        public void onPlaybackError() {
        }

    }

    /**
     * Starts as a no-op listener, and setOnPlaybackError ignores null, so onError never hits a
     * null listener.
     */
    private PreviewWindow.PlaybackErrorListener mOnPlaybackError = new DefaultPlaybackError();

    public void setOnPlaybackError(PreviewWindow.PlaybackErrorListener listener) {
        if (listener != null) {
            mOnPlaybackError = listener;
        }
    }

    protected void handlePreviewConnectionImage() {
        handlePreviewConnectionImage(getPreviewStatusResource());
    }

    /**
     * Asynchronously display the child view for the given index on the handler's thread.
     * 
     */
    private void handlePreviewConnectionImage(final int viewIndexToDisplay) {
        // Posted to mHandler, then passed to setDisplayedChild, which queues it on the message
        // thread, which messages mHandler again. A request for the live preview is dropped if the
        // window is no longer registered as a camera observer, for example after onPause.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (viewIndexToDisplay == INDEX_VIEW_PREVIEW && !mCamera.isObserver(mPreviewWindow)) {
                    return;
                }
                setDisplayedChild(viewIndexToDisplay);
            }
        });
    }

    /**
     * Check if preview should be supported
     * 
     * @return {@code true} if preview is not supported
     */
    private boolean isPreviewNotSupported() {
        // Preview needs the camera to report it available and supported, the AVC codec to be
        // supported, and either UDP receive on the device or HLS on the camera. For example, UDP
        // unsupported but HLS supported still allows preview.
        boolean isUdpSupported = StreamingPreferences.isUdpReceiveSupported(getContext());
        boolean isPreviewNotSupported = !mCamera.isPreviewAvailable()
                || !mCamera.isPreviewSupported()
                || (!isUdpSupported && !mCamera.isHlsSupported())
                || !mIsAvcCodecSupported;
        return isPreviewNotSupported;
    }

    private void checkCameraReadyForPreview() {
        // Acts only on a change. Going ready sends the preview setting to the camera, and both
        // directions notify the subclass, so repeated reports of the same state do nothing.
        boolean isReady = mCameraFacade.isCameraReadyForPreview();

        if (mIsCameraReadyForPreview != isReady) {
            mIsCameraReadyForPreview = isReady;

            if (mIsCameraReadyForPreview) {
                GpSettingGateway sg = new GpSettingGateway(mCamera);
                sg.setSetting(mSetCameraPV);
            }

            onCameraReadyForPreview(mIsCameraReadyForPreview);
        }
    }
}
