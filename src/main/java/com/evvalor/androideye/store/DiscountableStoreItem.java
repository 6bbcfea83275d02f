package com.evvalor.androideye.store;

/**
 * A discounted offer of another item (the one its includedItemIds names), with a tagline for the
 * offer. Its discount is measured against the full item's price in the store listing.
 */
public class DiscountableStoreItem extends StoreBundle {
  public String tagline;

  /**
   * How much cheaper this offer is than the item it discounts, in percent: 0.99 against 4.99 is
   * about 80. Zero when either price is unknown.
   */
  public float getDiscountPercent() {
    if (Price == null || includedItemIds.isEmpty()) {
      return 0f;
    }
    StoreItem full = StoreListing.getInstance().getItem(includedItemIds.get(0));
    if (full == null || full.Price == null || full.Price <= 0f) {
      return 0f;
    }
    return Math.max(0f, (1f - Price / full.Price) * 100f);
  }
}
