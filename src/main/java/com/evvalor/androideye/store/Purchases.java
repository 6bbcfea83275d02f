package com.evvalor.androideye.store;

/**
 * What the user owns of the store, for the screens that lock a feature behind an item.
 */
public class Purchases {
  /**
   * True when the feature is unlocked: always-unlocked, stored as unlocked, or bought (alone or in
   * a bundle) according to the billing service.
   */
  public static boolean isPurchased(String itemId) {
    return FeatureStorage.isUnlocked(itemId) || IAPService.getInstance().getPurchasedItemIds().contains(itemId);
  }

  /**
   * The item to offer for a feature: a current discounted offer of it when the store has one,
   * otherwise the feature's own item.
   */
  public static String getProduct(String itemId) {
    for (StoreItem item : StoreListing.getInstance().getItems(StoreListing.Category.DISCOUNTED)) {
      if (item instanceof DiscountableStoreItem && ((DiscountableStoreItem) item).getItemIds().contains(itemId)
          && IAPService.getInstance().hasProductDetails(item.ItemId)) {
        return item.ItemId;
      }
    }
    return itemId;
  }
}
