/*
 * Graphics failure for an unsupported resolution, created only in this package or by subclasses.
 * For example, width 1920 and height 1080 give the message 'resolution not supported,
 * w/h,1920,1080'.
 */
package com.torterex.media;

public class GraphicsResolutionNotSupportedException extends GraphicsException {
  protected GraphicsResolutionNotSupportedException(int width, int height) {
    super("resolution not supported, w/h," + width + "," + height);
  }

  protected GraphicsResolutionNotSupportedException(String msg) {
    super(msg);
  }

  protected GraphicsResolutionNotSupportedException(String msg, Throwable ex) {
    super(msg, ex);
  }

  protected GraphicsResolutionNotSupportedException(Throwable ex) {
    super(ex);
  }
}
