/*
 * Hands out ids from one static atomic counter, so concurrent callers never get the same value;
 * the first call returns 1001.
 */
package com.evvalor.androideye.notifications;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Produces increasing IDs, starting above 1000.
 */
public class NotificationIdGenerator
{
    private static AtomicInteger counter = new AtomicInteger(1000);

    public static int nextId()
    {
        return counter.incrementAndGet();
    }
}
