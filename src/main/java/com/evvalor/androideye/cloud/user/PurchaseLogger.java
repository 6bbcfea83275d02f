/*
 * Returns the device's purchase records filtered by a caller's predicate. Purchases are logged by
 * writing each one's purchase token into the CloudPurchaseLogger preferences under its product ID.
 * A deprecated set preference of order IDs is migrated on the first query that finds it set:
 * matching records are logged into the new store, and the set is cleared.
 */
package com.evvalor.androideye.cloud.user;

import android.content.Context;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.evvalor.androideye.preferences.SetPreference;
import com.evvalor.androideye.store.IAPService;
import com.evvalor.androideye.store.PurchaseRecord;
import com.evvalor.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * This looks up Purchases from the IAPService and stores whether they've been logged already.
 */
class PurchaseLogger {
    private final Context context;
    @Deprecated
    private final SetPreference logger;

    PurchaseLogger(Context context) {
        this.context = context;
        logger = new SetPreference(this.context, "CloudPurchaseLogger",
                "succeeded_attempts", null);
    }

    public synchronized Collection<PurchaseRecord> getFilteredPurchases(Predicate<PurchaseRecord>
            filter) {
        ArrayList<PurchaseRecord> records = IAPService.getInstance().getPurchaseRecords();
        // Migrates only while the old set is present; because markLogged clears it, this runs
        // once.
        if (logger.getValue() != null) {
            markLogged(records);
        }
        // Collections2.filter returns a live view, so it is copied into a new list before it is
        // returned.
        return new ArrayList<>(Collections2.filter(records, filter));
    }

    /**
     * Logs the purchase records whose order IDs are in the old preference, then clears it.
     */
    private void markLogged(Collection<PurchaseRecord> recordLive) {
        OrderIdPredicate filter = new OrderIdPredicate(logger.getValue());
        Collection<PurchaseRecord> recordOld = Collections2.filter(recordLive, filter);
        logPurchases(recordOld);
        logger.setValue(null);
    }

    public void logPurchases(Collection<PurchaseRecord> purchaseRecords) {
        for (PurchaseRecord purchaseRecord : purchaseRecords) {
            // Keyed by product ID, so a second record for the same product overwrites the earlier
            // token.
            SharedPrefs.putString(context, "CloudPurchaseLogger", purchaseRecord.productId,
                    purchaseRecord.purchaseToken);
        }
    }

    private static class OrderIdPredicate implements Predicate<PurchaseRecord> {
        private final Set<String> orderIds;

        public OrderIdPredicate(Set<String> orderIds) {
            this.orderIds = orderIds;
        }

        @Override
        public boolean apply(PurchaseRecord purchaseRecord) {
            return orderIds.contains(purchaseRecord.orderId);
        }
    }
}
