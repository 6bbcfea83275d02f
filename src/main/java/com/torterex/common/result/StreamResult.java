/*
 * Immutable outcome of a stream operation: a Success, Failure or Canceled state, a response code,
 * and an optional exception, which is null when the two-argument constructor is used.
 */
package com.torterex.common.result;

public class StreamResult {
  public enum Result {
    Success, Failure, Canceled
  }

  private final Result mResult;
  private final int mResponseCode;
  private final Exception mException;

  public StreamResult(Result result, int responseCode) {
    this(result, responseCode, null /*exception*/);
  }

  public StreamResult(Result result, int responseCode, Exception e) {
    mResult = result;
    mResponseCode = responseCode;
    mException = e;
  }

  public int getResponseCode() {
    return mResponseCode;
  }

  public Exception getException() {
    return mException;
  }

  public Result getResult() {
    return mResult;
  }

  public boolean isSuccessful() {
    // Throws NullPointerException if the object was built with a null result.
    return mResult.equals(Result.Success);
  }
}
