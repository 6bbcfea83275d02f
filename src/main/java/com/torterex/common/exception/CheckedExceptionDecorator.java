package com.torterex.common.exception;

/**
 * Wraps a runtime exception in a checked exception. The message and stack
 * trace are those of the wrapped runtime exception, which can later be
 * unwrapped by the caller.
 */
public class CheckedExceptionDecorator extends Exception {
  /**
   * getMessage, getLocalizedMessage and getStackTrace all delegate here, so a null wrapped
   * exception makes them throw NullPointerException. No cause is set, so getCause() returns null.
   */
  private final RuntimeException mRuntimeException;

  public CheckedExceptionDecorator(RuntimeException exception) {
    mRuntimeException = exception;
  }

  public RuntimeException getRuntimeException() {
    return mRuntimeException;
  }

  @Override
  public String getMessage() {
    return mRuntimeException.getMessage();
  }

  @Override
  public String getLocalizedMessage() {
    return mRuntimeException.getLocalizedMessage();
  }

  @Override
  public StackTraceElement[] getStackTrace() {
    // Returns the wrapped exception's trace, not the point where this wrapper was created.
    return mRuntimeException.getStackTrace();
  }
}
