/*
 * Copies purchase state from the IAP service into feature-unlock storage for every product and
 * discounted item, and runs that copy whenever the IAP service reports a store update.
 */
package com.evvalor.androideye.store;

import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.utilities.DebugLogger;

public class StoreCacheUpdater implements IAPService.PurchaseListener {

  private StoreListing listing;

  public StoreCacheUpdater(StoreListing listing) {
    this.listing = listing;
  }

  @Override
  public void onStoreUpdated() {
    syncPurchases(listing);
  }

  public static void syncPurchases(StoreListing listing) {
    for (final StoreItem item : listing.getItems(StoreListing.Category.PRODUCTS,
                                                 StoreListing.Category.DISCOUNTED)) {
      String state = item.isPurchased() ? "Purchased" : "Not Purchased";
      DebugLogger.logDebugIfEnabled(StoreCacheUpdater.class,
                                    "Synchronizing IAP '%s' (%s)",
                                    item.ItemName,
                                    state);
      // When purchases may only enable features, unpurchased items are left as they are.
      if (PreferenceKeys.AppKeys.PURCHASES_ENABLE_ONLY.loadValue() && !item.isPurchased()) {
        continue;
      }
      // Overwrites the stored flag with the purchase state, so an item bought earlier but no
      // longer listed as purchased is locked again unless the enable-only preference applies.
      FeatureStorage.setUnlocked(item.ItemId, item.isPurchased());
    }
  }
}
