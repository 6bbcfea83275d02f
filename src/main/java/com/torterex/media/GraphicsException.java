/*
 * Checked exception for graphics failures, built from a message, a cause, or both.
 */
package com.torterex.media;

public class GraphicsException extends Exception {
  public GraphicsException(String msg) {
    super(msg);
  }

  public GraphicsException(String msg, Throwable ex) {
    super(msg, ex);
  }

  public GraphicsException(Throwable ex) {
    super(ex);
  }
}
