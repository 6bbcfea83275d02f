/*
 * Holds either a value or a Throwable; isSuccess checks only the error, so a null value still
 * counts as success.
 */
package com.evvalor.utilities.task;

public class Outcome<T> {
	public final T value;
	public final Throwable error;

	public Outcome() {
		this.value = null;
		this.error = null;
	}

	public Outcome(T value) {
		this.value = value;
		this.error = null;
	}

	public Outcome(Throwable error) {
		this.error = error;
		this.value = null;
	}

	public boolean isSuccess() {
		return error == null;
	}
}
