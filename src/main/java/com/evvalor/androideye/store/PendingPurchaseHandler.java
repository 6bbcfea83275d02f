/*
 * Reads a pending store item ID from a Bundle and opens the purchase flow for it when the listing
 * has that item and reports it available.
 */
package com.evvalor.androideye.store;

import android.app.Activity;
import android.os.Bundle;

import com.google.common.base.Strings;
import com.evvalor.androideye.gallery.PurchaseHandlerActivity;
import com.evvalor.utilities.BundleUtils;

/**
 * Redirects purchase requests from a Bundle (using the "store_item" argument) directly to the
 * store.
 */
public class PendingPurchaseHandler {

  public void redirectPendingPurchase(Activity activity, Bundle bundle) {
    final String itemPurchase = BundleUtils.getString(bundle, "store_item");
    if (isPurchasable(itemPurchase)) {
      PurchaseHandlerActivity.start(activity, itemPurchase, "store");
      // The key is removed after redirecting so a later call with the same Bundle does not open
      // the purchase screen again.
      BundleUtils.remove(bundle, new String[]{"store_item"});
    }
  }

  private boolean isPurchasable(String identifier) {
    final StoreListing listing = StoreListing.getInstance();
    // Null IDs become empty strings before lookup; an unknown ID yields no item and so no
    // redirect.
    final StoreItem item = listing.getItem(Strings.nullToEmpty(identifier));
    return item != null && item.isAvailable();
  }
}
