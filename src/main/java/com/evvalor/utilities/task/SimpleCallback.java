/*
 * Extends the raw Callback type, so onResult takes an untyped Object result.
 */
package com.evvalor.utilities.task;

public interface SimpleCallback extends Callback {
}
