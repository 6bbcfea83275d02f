/*
 * Stands in for the Play Store's in-app billing service (version 3 of its interface), which on a
 * device is a system service bound by the app and is served by no library. It knows the app's
 * products and their prices, answers every purchase as not paid (ITEM_UNAVAILABLE) and owns
 * nothing: only test code marks an item as bought, through setPurchased.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The calls of the billing interface, with its bundle keys and response codes. Item details and
 * purchase data are JSON strings, as the service sends them.
 */
public final class InAppBillingService {
    public static final int API_VERSION = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private static final InAppBillingService instance = new InAppBillingService();

    /** Product id → price in US dollars, as listed for the app. */
    private final Map<String, Double> prices = new LinkedHashMap<>();
    /** Product id → purchase data (JSON), for the items marked as bought. */
    private final Map<String, String> owned = new LinkedHashMap<>();
    private int orderCount;

    public static InAppBillingService getInstance() {
        return instance;
    }

    private InAppBillingService() {
        String app = "com.evvalor.coachseye.";
        price(app + "no_ads", 4.99);
        price(app + "no_ads.discounted", 0.99);
        price(app + "tagging", 4.99);
        price(app + "tagging.discounted", 2.49);
        price(app + "sharing.send_video", 3.99);
        price(app + "critique.sidebyside", 7.99);
        price(app + "critique.sidebyside.discounted", 4.99);
        price(app + "critique.recording", 6.99);
        price(app + "critique.recording.discounted", 2.99);
        price(app + "tool.line", 3.99);
        price(app + "tool.arrow", 3.99);
        price(app + "tool.circle", 2.99);
        price(app + "tool.freehand", 3.99);
        price(app + "tool.angle", 3.99);
        price(app + "tool.angle.discounted", 1.99);
        price(app + "tool.timer", 3.99);
        price(app + "tool.timer.discounted", 1.99);
        price(app + "tool.spotlight", 3.99);
        price(app + "tool.spotlight.discounted", 1.99);
        price(app + "pack.basictools", 4.99);
        price(app + "pack.precision", 9.99);
        price(app + "pack.everything", 19.99);
        price(app + "pack.everything.promo", 9.99);
        price(app + "pack.everything.discounted", 9.99);
        price(app + "usatf.throwingpack1", 12.99);
        price(app + "usatf.athletepack1", 9.99);
        price(app + "usatf.allysonfelixpack1", 4.99);
        price(app + "usatf.ashtoneatonpack1", 4.99);
        price(app + "usatf.davidoliverpack1", 4.99);
        price(app + "marcomarciano.goaliepack1", 24.99);
        price(app + "marcomarciano.fleurypack1", 14.99);
        price(app + "marcomarciano.bernierpack1", 14.99);
        price("android.test.purchased", 0.99);
    }

    private void price(String productId, double dollars) {
        prices.put(productId, dollars);
    }

    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == API_VERSION && ITEM_TYPE_INAPP.equals(type)
                ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * DETAILS_LIST: one JSON object per listed product asked for in ITEM_ID_LIST; unknown ids are
     * left out.
     */
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle reply = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> ids = skusBundle.getStringArrayList(ITEM_ID_LIST);
        if (ids != null) {
            for (String id : ids) {
                Double dollars = prices.get(id);
                if (dollars != null) {
                    details.add(String.format(Locale.US,
                            "{\"productId\":\"%s\",\"type\":\"%s\",\"price\":\"$%.2f\",\"price_amount_micros\":%d,"
                                    + "\"price_currency_code\":\"USD\",\"title\":\"%s\",\"description\":\"\"}",
                            id, ITEM_TYPE_INAPP, dollars, Math.round(dollars * 1000000), id));
                }
            }
        }
        reply.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        reply.putStringArrayList(DETAILS_LIST, details);
        return reply;
    }

    /**
     * No purchase is taken here: an owned item answers ITEM_ALREADY_OWNED, any other
     * ITEM_UNAVAILABLE, and no BUY_INTENT is given.
     */
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle reply = new Bundle();
        reply.putInt(RESPONSE_CODE, owned.containsKey(sku)
                ? BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED : BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
        return reply;
    }

    /**
     * The items marked as bought: their ids, purchase data and (empty) signatures.
     */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = new Bundle();
        reply.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        reply.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, new ArrayList<>(owned.keySet()));
        reply.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<>(owned.values()));
        ArrayList<String> signatures = new ArrayList<>();
        for (int i = 0; i < owned.size(); i++) {
            signatures.add("");
        }
        reply.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return reply;
    }

    /**
     * Gives up the owned item with the purchase token, so that it may be bought again.
     */
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String> entry : owned.entrySet()) {
            if (entry.getValue().contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
                owned.remove(entry.getKey());
                return BILLING_RESPONSE_RESULT_OK;
            }
        }
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    /**
     * For tests only: marks an item as bought by the user of this device (or no longer bought).
     */
    public synchronized void setPurchased(String packageName, String productId, boolean purchased) {
        if (!purchased) {
            owned.remove(productId);
            return;
        }
        orderCount++;
        owned.put(productId, String.format(Locale.US,
                "{\"orderId\":\"test-order-%d\",\"packageName\":\"%s\",\"productId\":\"%s\",\"purchaseTime\":%d,"
                        + "\"purchaseState\":0,\"developerPayload\":\"\",\"purchaseToken\":\"test-token-%d\"}",
                orderCount, packageName, productId, System.currentTimeMillis(), orderCount));
    }

    /**
     * For tests only: forgets every purchase.
     */
    public synchronized void reset() {
        owned.clear();
    }
}
