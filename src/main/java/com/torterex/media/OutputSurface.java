/*
 * Gives a producer a Surface backed by a SurfaceTexture that streams into the texture created by
 * TextureRender. setup(width, height) first prepares and activates a GraphicsState. The
 * no-argument setup builds the texture, SurfaceTexture and Surface. Frame arrival is forwarded to
 * a replaceable Listener. syncToGraphicsFrame then latches the newest frame into the texture and
 * draws it, and release frees everything and clears the fields.
 */
package com.torterex.media;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

public class OutputSurface {
    private static final boolean VERBOSE = true;

    private static final String TAG = OutputSurface.class.getSimpleName();
    private static final int EGL_OPENGL_ES2_BIT = 4;

    public interface Listener {
        /**
         * A no-op listener keeps mListener from ever being null.
         */
        final Listener EMPTY = new Listener() {
            @Override
            public void onFrameAvailable() {
            }
        };

        void onFrameAvailable();
    }

    private Surface mSurface;
    private SurfaceTexture mSurfaceTexture;
    private GraphicsState mGraphicsState;
    private TextureRender mTextureRender;
    private Listener mListener = Listener.EMPTY;

    public void setListener(Listener listener) {
        // Passing null restores the no-op listener.
        mListener = (listener == null) ? Listener.EMPTY : listener;
    }

    public void setup(int width, int height) throws GraphicsException {
        mGraphicsState = new GraphicsState(width, height);
        mGraphicsState.prepare();
        mGraphicsState.activate();

        setup();
    }

    public void setup() throws GraphicsException {
        mTextureRender = new TextureRender();
        mTextureRender.surfaceCreated();
        Log.d(TAG, "textureID=" + mTextureRender.getTextureId());

        mSurfaceTexture = new SurfaceTexture(mTextureRender.getTextureId());
        // mListener is read on each callback, so a listener set later is used for later frames.
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                mListener.onFrameAvailable();
            }
        });

        mSurface = new Surface(mSurfaceTexture);
    }

    /**
     * Fields are nulled after release, so a second call does nothing.
     */
    public void release() {
        if (mGraphicsState != null)
            mGraphicsState.release();

        if (mSurface != null) {
            mSurface.release();
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }

        mGraphicsState = null;
        mTextureRender = null;
        mSurface = null;
        mSurfaceTexture = null;
    }

    public Surface getSurface() {
        return mSurface;
    }

    public void changeFragmentShader(String fragmentShader) throws GraphicsException {
        mTextureRender.changeFragmentShader(fragmentShader);
    }

    /**
     * updateTexImage must run on the thread whose GL context created the texture, and it must run
     * before drawFrame so the newest frame is drawn.
     */
    public void syncToGraphicsFrame() throws GraphicsException {
        try {
            mTextureRender.checkGlError("before updateTexImage");
            mSurfaceTexture.updateTexImage();
            mTextureRender.drawFrame(mSurfaceTexture, true);
        } catch (GraphicsException e) {
            // GraphicsException passes through unchanged and other exceptions are wrapped in one.
            throw sneakyThrow(e);
        } catch (Exception e) {
            throw sneakyThrow(new GraphicsException("syncToGraphicsFrame exception", e));
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
