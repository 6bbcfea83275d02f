package com.evvalor.androideye.store;

import java.util.ArrayList;
import java.util.List;

/**
 * A store item that includes other items: owning it counts as owning each of them.
 */
public class StoreBundle extends StoreItem {
  public final List<String> includedItemIds = new ArrayList<String>();

  /**
   * The ids of the included items.
   */
  public List<String> getItemIds() {
    return includedItemIds;
  }
}
