package com.evvalor.utilities;

/**
 * Provide the current time in some context.
 */
public interface TimeProvider {

    /**
     * Get the current time
     *
     * @return The current time represented by the provider.
     */
    public long getTime();
}
