/*
 * Immutable positive width and height with helpers that scale while keeping the aspect ratio,
 * rounding to the nearest pixel. Equality and hashing compare both dimensions, so two separately
 * built sizes with the same numbers are equal.
 */
package com.torterex.media.frameextractor;

public class FrameSize {
  public final int width;
  public final int height;

  public FrameSize(int width, int height) {
    verifyInputs(width, height);
    this.width = width;
    this.height = height;
  }

  public FrameSize scaleToWidth(int newWidth) {
    if (newWidth < 0) {
      throw new IllegalArgumentException("New width must not be negative.");
    }

    // Adding 0.5 before the int cast rounds to nearest: 1920x1080 scaled to width 320 gives 180.5,
    // so 180. A width of 0 passes the check above, but the constructor then rejects it.
    double newHeight = (double) height / width * newWidth + 0.5;

    if (newHeight > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("Operation results in an int overflow.");
    }

    return new FrameSize(newWidth, (int) newHeight);
  }

  public FrameSize scaleToHeight(int newHeight) {
    if (newHeight < 0) {
      throw new IllegalArgumentException("New height must not be negative.");
    }

    double newWidth = (double) width / height * newHeight + 0.5;

    if (newWidth > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("Operation results in an int overflow.");
    }

    return new FrameSize((int) newWidth, newHeight);
  }

  public FrameSize scale(double factor) {
    if (factor < 0) {
      throw new IllegalArgumentException("Scale factor may not be negative.");
    }

    // Each dimension is rounded on its own, e.g. 1280x720 by 0.25 gives 320.5 and 180.5, so
    // 320x180; a small factor that rounds either side to 0 fails in the constructor.
    double newWidth = width * factor + 0.5;
    double newHeight = height * factor + 0.5;

    if (newWidth > Integer.MAX_VALUE || newHeight > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("Scaling operation results in an int overflow.");
    }

    return new FrameSize((int) newWidth, (int) newHeight);
  }

  private void verifyInputs(int width, int height) {
    if (width <= 0 || height <= 0) {
      throw new IllegalArgumentException("Width and height must be positive.");
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FrameSize frameSize = (FrameSize) o;

    if (width != frameSize.width) return false;
    if (height != frameSize.height) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = width;
    result = 31 * result + height;
    return result;
  }
}
