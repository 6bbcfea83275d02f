/*
 * Handles the result of a purchase activity started with request code 3561 and non-null data: it
 * passes the result to the IAP service, writes the outcome as the item's unlock state, and logs
 * successful attempts.
 */
package com.evvalor.androideye.store;

import android.content.Intent;

import com.evvalor.androideye.Holders;
import com.evvalor.androideye.LogHelper;

public class PurchaseResults {
  public static boolean handleResult(PurchaseAttemptInfo purchaseAttemptInfo,
                                     int requestCode,
                                     int resultCode,
                                     Intent data) {
    boolean success = false;
    if (requestCode == 3561 && data != null) {

      success = IAPService.getInstance().handlePurchaseResult(resultCode, data, purchaseAttemptInfo);
      final StoreItem item = StoreListing.getInstance().getItem(purchaseAttemptInfo.itemId);
      // The unlock flag is written on failure as well, so a failed result stores the item as
      // locked.
      item.setItemUnlocked(success);

      if (success) {
        LogHelper.logError(new Holders.PurchaseAttemptHolder(purchaseAttemptInfo));
      }
    }

    return success;
  }
}
