package com.torterex.media.frameextractor;

/**
 * Provides a cache for FrameExtractor images.
 */
public interface Cache<K, V, R> {

  /**
   * This method must return a value of type R that represents the value previously entered into the cache or retrieved from a location
   * such as a url, file, etc.
   * This return value is provided to the consumer of FrameExtractor.
   */
  public R put(K id, V value);

  /**
   * Remove the underlying data from the cache / disk completely.
   */
  public void clear();

  /**
   * This method must return true if the cache contains that given id specified.
   */
  public boolean contains(K id);

  /**
   * Get the value from the cache by a given ID and return a representation of type R.
   *
   * @param id The key that represents the item in the cache.
   * @return The representation of the cache item.
   */
  public R get(K id);
}
