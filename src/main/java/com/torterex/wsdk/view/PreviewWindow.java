package com.torterex.wsdk.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import com.torterex.media.player.contract.IMetaDataConsumer;
import com.torterex.media.player.contract.IVideoRendererFactory;
import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.CameraObserver;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraFields;

import java.util.EnumSet;

/**
 * Renders live view video onto a {@link android.view.TextureView} with the aspect ratio adjusted according to orientation and scaling strategy.
 * Lifecycle calls are forwarded to a delegate so it can be placed inside any activity.
 */
public class PreviewWindow extends ViewAnimator implements CameraObserver {

    public static final String TAG = PreviewWindow.class.getSimpleName();

    private final PreviewWindowDelegateBase mPreviewWindowDelegate;

    /**
     * This tracker is optional and can be attached to the stream preview.
     */
    public interface IPreviewTracker {
        void trackPreview(String reason);

        void onJBDeviceWithUnsupportedCodec();
    }

    public interface OnTapListener {
        void execute();
    }

    public interface PlaybackErrorListener {
        void onPlaybackError();
    }

    public PreviewWindow(Context context) {
        this(context, null);
    }

    public PreviewWindow(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attaches the layout's views as children of this animator, so they are the children
        // setDisplayedChild switches between.
        LayoutInflater.from(getContext()).inflate(R.layout.include_preview_window, this, true);
        // These fades play whenever the displayed child changes.
        setInAnimation(getContext(), android.R.anim.fade_in);
        setOutAnimation(getContext(), android.R.anim.fade_out);
        // The V19 delegate is always used, whatever the device API level.
        mPreviewWindowDelegate = new PreviewWindowV19Delegate(this);
    }

    /**
     * The framework does not call this on a View. The host activity or fragment must forward its
     * own onResume and onPause.
     */
    public void onResume() {
        mPreviewWindowDelegate.onResume();
    }

    public void onPause() {
        mPreviewWindowDelegate.onPause();

    }

    /**
     * Sets desired aspect ratio strategy.
     *
     * @param aspectRatioStrategy strategy key
     */
    public void setAspectRatioStrategy(int aspectRatioStrategy) {
        mPreviewWindowDelegate.setAspectRatioStrategy(aspectRatioStrategy);
    }

    /**
     * Makes the live view layout the size/position of a target view.
     *
     * @param source view whose layout and position are matched
     */
    public void matchLayoutAndPositioning(ViewGroup source) {
        mPreviewWindowDelegate.matchLayoutAndPositioning(source);
    }

    /**
     * Removes layout listeners added by {@link #matchLayoutAndPositioning(ViewGroup)}
     */
    public void removeLayoutAndPositioningListener() {
        mPreviewWindowDelegate.removeLayoutAndPositioningListener();
    }

    /**
     * Sets camera object and begins playing a live stream using default video formats and frame rates
     */
    public void setCamera(GoProCamera camera) {
        setCamera(camera, null);
    }

    /**
     * Sets camera object and begins playing a live stream using the given renderer factory
     */
    public void setCamera(GoProCamera camera, IVideoRendererFactory rendererFactory) {
        setCamera(camera, rendererFactory, null);
    }

    /**
     * Sets camera object and begins playing a live stream
     *
     * @param camera       {@link com.torterex.wsdk.domain.camera.GoProCamera} to connect with
     * @param metaConsumer {@link IMetaDataConsumer} which will consume packaged metadata from the stream
     */
    public void setCamera(GoProCamera camera, IVideoRendererFactory rendererFactory, IMetaDataConsumer metaConsumer) {
        mPreviewWindowDelegate.setCamera(camera, rendererFactory, metaConsumer);
    }

    /**
     * Add this to get notified of a tap
     */
    public void setOnTapListener(OnTapListener onTapListener) {
        mPreviewWindowDelegate.setOnTapListener(onTapListener);
    }

    public void setOnPlaybackError(PlaybackErrorListener l) {
        mPreviewWindowDelegate.setOnPlaybackError(l);
    }

    public void setPreviewTracker(IPreviewTracker tracker) {
        mPreviewWindowDelegate.setPreviewTracker(tracker);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPreviewWindowDelegate.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPreviewWindowDelegate.onDetachedFromWindow();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The delegate wraps the super state. onRestoreInstanceState unwraps it again.
        return mPreviewWindowDelegate.onSaveInstanceState(superState);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // View's own restore accepts only the state it saved, so the delegate's wrapper is
        // stripped before calling super.
        Parcelable superState = mPreviewWindowDelegate.getRestoreInstanceSuperState(state);
        super.onRestoreInstanceState(superState);
        mPreviewWindowDelegate.onRestoreInstanceState(state);
    }

    @Override
    public boolean performClick() {
        // Super still fires the click listener and accessibility event. Only the delegate's result
        // is returned.
        super.performClick();
        return mPreviewWindowDelegate.performClick();
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        // ViewAnimator's showNext and showPrevious also route here, so every child switch goes
        // through the delegate. Only superSetDisplayChild actually changes the child.
        mPreviewWindowDelegate.setDisplayedChild(whichChild);
    }

    /**
     * Public as the only way to reach ViewAnimator's real setDisplayedChild, since the override
     * above forwards instead.
     */
    public void superSetDisplayChild(int whichChild) {
        super.setDisplayedChild(whichChild);
    }

    @Override
    public void onDataChanged(EnumSet<CameraFields> modifiedFields) {
        // Camera state changes are handed to the delegate unchanged.
        mPreviewWindowDelegate.onDataChanged(modifiedFields);
    }

}
