/*
 * Counts attempts for a loop driven by hasMoreWork(): the first call is the initial attempt and
 * each later call a retry, until setSuccess(true) is called or the limit is reached.
 */
package com.torterex.common;

public class GpRetryCounter {

	private final int mMaxRetries;
	private int mExecutionCount;
	public boolean mIsSuccess;

	public GpRetryCounter(int maxRetries) {
		mMaxRetries = maxRetries;
		reset();
	}

	public void reset() {
		mExecutionCount = 0;
		mIsSuccess = false;
	}

	public void setSuccess(boolean isSuccess) {
		mIsSuccess = isSuccess;
	}

	public boolean hasMoreWork() {
		boolean hasMoreWork = false;

		if (mIsSuccess) {
			hasMoreWork = false;
		} else {
			// With maxRetries 2, calls one to three return true and the fourth returns false;
			// getRetryCount() stays one less than the execution count.
			hasMoreWork = (++mExecutionCount <= (mMaxRetries + 1));
		}
		return hasMoreWork;
	}

	public int getExecutionCount() {
		return mExecutionCount;
	}

	/**
	 * Get current retry count.
	 * 
	 * @return The current retry count.
	 */
	public int getRetryCount() {
		return mExecutionCount - 1;
	}

	public boolean isSuccess() {
		return mIsSuccess;
	}
}
