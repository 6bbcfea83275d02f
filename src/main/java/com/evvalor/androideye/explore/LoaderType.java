package com.evvalor.androideye.explore;

/**
 * Which end of an explore list a load fills: TOP fetches what is newer than the first item (a
 * refresh), BOTTOM the next page after the last item (or the first page of an empty list).
 */
public enum LoaderType {
  TOP,
  BOTTOM
}
