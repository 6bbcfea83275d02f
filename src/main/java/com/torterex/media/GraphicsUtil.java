/*
 * Helpers for the current GL context. One copies the framebuffer into a Bitmap. The other checks
 * whether a resolution can back an EGL pbuffer by building and then releasing a throwaway
 * GraphicsState.
 */
package com.torterex.media;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.torterex.common.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GraphicsUtil {
  private final static String TAG = GraphicsUtil.class.getSimpleName();

  public static void copyPixelsToBitmap(ByteBuffer pixelBuffer, int width, int height,
      Bitmap bitmap) {
    ((Buffer) pixelBuffer).rewind();
    // Reads RGBA bytes from the bottom-left corner of the framebuffer bound on this thread. The
    // buffer must hold width*height*4 bytes; for example, 1280*720*4 is 3,686,400.
    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
    ((Buffer) pixelBuffer).rewind();
    bitmap.copyPixelsFromBuffer(((Buffer) pixelBuffer).position(0));
  }

  /**
   * @return true if the resolution is supported by this device; false
   *         otherwise
   */
  public static boolean isGraphicsResolutionSupported(int width, int height) {
    long start = SystemClock.elapsedRealtime();
    try {
      GraphicsState graphics = new GraphicsState(width, height);
      try {
        graphics.prepare();
        graphics.activate();
      } finally {
        // release runs even when prepare or activate throws, so whatever the check created is
        // destroyed; any exception makes the method return false.
        graphics.release();
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    Log.d(TAG, "isGraphicsResolutionSupported elapsed," + (SystemClock.elapsedRealtime() - start));
    return true;
  }
}
