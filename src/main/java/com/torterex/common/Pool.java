/*
 * Cycles a fixed set of reusable elements between an empty queue and a filled queue. A producer
 * takes an empty element, fills it and puts it as filled; a consumer takes it filled, uses it and
 * puts it back as empty, where the listener resets it. Both queues are bounded by the element
 * count, and reset() clears both and puts every element back on the empty queue.
 */
package com.torterex.common;

import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A thread-safe life-cycle management of multiple buffers. To save GC overhead,
 * individual buffers cycle either on a FILLED-Queue or an EMPTY-Queue.
 */
public class Pool<E> {

    private static final String TAG = Pool.class.getSimpleName();
    /**
     * Used when no listener is given, so reset calls need no null check.
     */
    private final IElementListener EMPTY_ELEMENT_LISTENER = new IElementListener<E>() {

        @Override
        public void reset(E element) {
            // would NO-OP
        }
    };
    // once constructed, Collection should not change
    private final BlockingQueue<E> mFilledBuffers;
    private final BlockingQueue<E> mEmptyBuffers;
    private final Collection<E> mElements;
    private final IElementListener<E> mElementListener;

    public Pool(Collection<E> elements) {
        this(elements, null);
    }

    public Pool(Collection<E> elements, IElementListener elementListener) {
        // Capacity equals the number of elements, so either queue can hold every element at once;
        // an element offered twice can fill a queue and make a later offer fail.
        mFilledBuffers = new ArrayBlockingQueue<E>(elements.size());
        mEmptyBuffers = new ArrayBlockingQueue<E>(elements.size());
        mElements = elements;
        mElementListener = (elementListener == null ? EMPTY_ELEMENT_LISTENER
                : elementListener);
        reset();
    }

    public E takeEmpty() throws InterruptedException {
        return mEmptyBuffers.take();
    }

    public E pollEmpty(long timeout, TimeUnit unit) throws InterruptedException {
        return mEmptyBuffers.poll(timeout, unit);
    }

    public int getEmptyCount() {
        return mEmptyBuffers.size();
    }

    public void putEmpty(E emptyElement) {
        // Only members of the construction collection, by its contains test, are accepted; any
        // other element is logged and dropped, so it never enters circulation.
        if (mElements.contains(emptyElement)) {
            mElementListener.reset(emptyElement);
            mEmptyBuffers.offer(emptyElement);
        } else {
            Log.w(TAG, "invalid element, " + emptyElement.toString());
        }
    }

    public void reset() {
        mEmptyBuffers.clear();
        mFilledBuffers.clear();
        // populate the empty queue
        for (E element : mElements) {
            mElementListener.reset(element);
            mEmptyBuffers.offer(element);
        }
    }

    public E takeFilled() throws InterruptedException {
        return mFilledBuffers.take();
    }

    public E pollFilled(long timeout, TimeUnit unit)
            throws InterruptedException {
        return mFilledBuffers.poll(timeout, unit);
    }

    public boolean putFilled(E filledElement) {
        // Returns false without waiting when the filled queue is already full.
        return mFilledBuffers.offer(filledElement);
    }

    public int getFilledCount() {
        return mFilledBuffers.size();
    }

    public E peekFilled() {
        return (mFilledBuffers.isEmpty() ? null : mFilledBuffers.peek());
    }

    public interface IElementListener<E> {
        /** Clean-up after a removed element from queue. */
        void reset(E element);
    }
}
