package com.evvalor.androideye.fragments;

/**
 * A screen that may show a banner image at its top, under a see-through action bar.
 */
public interface HeroBannerHost {
  boolean hasHeroBanner();
}
