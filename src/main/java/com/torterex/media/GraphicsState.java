/*
 * Sets up an offscreen EGL10 context for OpenGL ES 2.0, backed by a pbuffer surface of the given
 * width and height. The constructor only fetches the default display. prepare() initializes EGL,
 * chooses an RGB888 pbuffer config, and creates the context and then the surface, throwing
 * GraphicsException at the first failure. activate() must come after prepare() and makes the
 * context current on the calling thread. release() unbinds the context if it is current, destroys
 * whatever was created, and terminates the display.
 */
package com.torterex.media;

import android.opengl.EGL14;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GraphicsState {
  private static final String TAG = GraphicsState.class.getSimpleName();
  public final static int EGL_OPENGL_ES2_BIT = 4;

  private final int mWidth;
  private final int mHeight;

  private final EGL10 mEGL;
  private final EGLDisplay mEGLDisplay;
  private EGLContext mEGLContext;
  private EGLSurface mEGLSurface;

  public GraphicsState(int width, int height) {
    mWidth = width;
    mHeight = height;
    mEGL = (EGL10) EGLContext.getEGL();
    mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
  }

  public void prepare() throws GraphicsException {
    // Sizes that are not positive, such as 0 by 720, are rejected before any EGL call.
    if (mWidth <= 0 || mHeight <= 0) {
      throw new GraphicsException("invalid width/height," + mWidth + "," + mHeight);
    }
    if (!mEGL.eglInitialize(mEGLDisplay, null)) {
      throw new GraphicsException("unable to initialize EGL10");
    }
    // basic config attribs for an EGL10 context
    int[] attribList = {
        EGL10.EGL_RED_SIZE, 8,
        EGL10.EGL_GREEN_SIZE, 8,
        EGL10.EGL_BLUE_SIZE, 8,
        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_RENDERABLE_TYPE,
        EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE,
    };
    EGLConfig[] configs = new EGLConfig[1];
    int[] numConfigs = new int[1];
    // Only one matching config is requested, and configs[0] is used below for both the context and
    // the surface.
    if (!mEGL.eglChooseConfig(mEGLDisplay, attribList, configs, configs.length, numConfigs)) {
      throw new GraphicsException("unable to find RGB888+pbuffer EGL config");
    }
    // Configure context for OpenGL ES 2.0.
    int[] attr_list = {
        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
        EGL10.EGL_NONE
    };
    // EGL_NO_CONTEXT means the new context shares no objects with another context; the attribute
    // list asks for client version 2.
    mEGLContext = mEGL.eglCreateContext(mEGLDisplay, configs[0], EGL10.EGL_NO_CONTEXT, attr_list);
    // The error check runs right after each create call, so any error it reports comes from that
    // call.
    checkEglError("eglCreateContext");
    if (mEGLContext == null) {
      throw new GraphicsException("null context");
    }
    // Create a pbuffer surface (required before eglMakeCurrent)
    int[] surfaceAttribs = {
        EGL10.EGL_WIDTH, mWidth,
        EGL10.EGL_HEIGHT, mHeight,
        EGL10.EGL_NONE
    };
    Log.d(TAG, "eglCreatePbufferSurface,w/h," + mWidth + "," + mHeight);
    mEGLSurface = mEGL.eglCreatePbufferSurface(mEGLDisplay, configs[0], surfaceAttribs);
    checkEglError("eglCreatePbufferSurface");
    if (mEGLSurface == null) {
      throw new GraphicsException("surface was null");
    }
  }

  public void activate() throws GraphicsException {
    // The pbuffer is bound as both the draw and the read surface, so reads such as glReadPixels
    // take their pixels from it.
    if (!mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
      throw new GraphicsException("eglMakeCurrent");
    }
  }

  public void release() {
    if (mEGL != null) {
      // The comparison is only with the context that is current on the calling thread.
      if (mEGL.eglGetCurrentContext().equals(mEGLContext)) {
        // unbind our context before destroying it
        mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
            EGL10.EGL_NO_CONTEXT);
      }
      // Either handle is still null when prepare() failed before creating it.
      if (mEGLSurface != null) {
        mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
      }
      if (mEGLContext != null) {
        mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);
      }
      mEGL.eglTerminate(mEGLDisplay);
    }

    // With the handles cleared, a second release() skips both destroy calls.
    mEGLContext = null;
    mEGLSurface = null;
  }

  private void checkEglError(String msg) throws GraphicsException {
    boolean failed = false;
    int error;
    // Every error code eglGetError returns is logged until it reports EGL_SUCCESS; the method then
    // throws once if any error was seen.
    while ((error = mEGL.eglGetError()) != EGL10.EGL_SUCCESS) {
      Log.e(TAG, msg + ": EGL error: 0x" + Integer.toHexString(error));
      failed = true;
    }
    if (failed) {
      throw new GraphicsException("EGL error encountered (see log)");
    }
  }
}
