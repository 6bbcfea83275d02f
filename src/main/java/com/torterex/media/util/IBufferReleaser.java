/*
 * Callback that disposes of an object of type T, such as returning its buffer to a pool.
 */
package com.torterex.media.util;

public interface IBufferReleaser<T> {

    void release(T object);

}
