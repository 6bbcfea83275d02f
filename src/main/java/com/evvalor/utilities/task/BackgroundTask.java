/*
 * Runs compute in the background and wraps its result, or any Throwable including Errors, in an
 * Outcome, so listeners receive failures as values.
 */
package com.evvalor.utilities.task;

import java.io.IOException;

public abstract class BackgroundTask<Param, Progress, Result> extends CallbackAsyncTask<Param, Progress, Outcome<Result>> {
	@Override
	protected Outcome<Result> doInBackground(Param... params) {
		return runSafely(params);
	}

	protected final Outcome<Result> runSafely(Param... params) {
		try {
			return new Outcome<>(compute(params));
		} catch (Throwable t) {
			return new Outcome<>(t);
		}
	}

	protected abstract Result compute(Param... param) throws IOException;
}
