/*
 * Runs each given Runnable in argument order on the caller's thread; a throw skips the rest.
 */
package com.evvalor.utilities.runnable;

public class CompositeRunnable implements Runnable {
	private final Runnable[] runnables;

	public CompositeRunnable(Runnable... runnables) {
		this.runnables = runnables;
	}

	@Override
	public void run() {
		for (Runnable runnable : runnables) {
			runnable.run();
		}
	}
}
