package com.evvalor.androideye.store;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.diagnostics.ConsumeRequest;
import com.evvalor.utilities.DebugLogger;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's side of in-app billing: asks the billing service for the prices of the store's items
 * and for what the user owns, starts purchases and reads their results. Work with the service runs
 * on a background thread; callbacks come on the main thread.
 */
public class IAPService {
  /** Told when prices (and owned items) have been read. */
  public interface PriceUpdateCallback {
    void onPricesUpdated();
  }

  /** Told whenever prices or owned items change. */
  public interface PurchaseListener {
    void onStoreUpdated();
  }

  /** Told when the owned items have been read. */
  public interface PurchasesListener {
    void onPurchasesLoaded();
  }

  /** Told when a reset of the owned items has finished. */
  public interface RefreshListener {
    void onRefreshed();
  }

  private static final ObjectMapper JSON = new ObjectMapper();
  private static IAPService instance;

  private final InAppBillingService billing = InAppBillingService.getInstance();
  private final Context context;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "IAPService");
    thread.setDaemon(true);
    return thread;
  });
  private final List<PurchaseListener> listeners = new CopyOnWriteArrayList<>();
  private final Map<String, ProductDetails> productDetails = new LinkedHashMap<>();
  private final List<PurchaseRecord> purchases = new ArrayList<>();
  private StoreListing listing = StoreListing.getInstance();

  public static synchronized IAPService getInstance() {
    if (instance == null) {
      instance = new IAPService(AndroidEyeApplication.getInstance());
    }
    return instance;
  }

  private IAPService(Context context) {
    this.context = context;
  }

  public synchronized void setStoreListing(StoreListing listing) {
    this.listing = listing;
  }

  /**
   * Keeps the listener until it is removed, and updates it now: it is told once prices and owned
   * items have been read.
   */
  public void addPurchaseListener(PurchaseListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
    worker.execute(() -> {
      readPrices();
      refreshPurchases();
      mainHandler.post(this::notifyStoreUpdated);
    });
  }

  public void removePurchaseListener(PurchaseListener listener) {
    listeners.remove(listener);
  }

  /**
   * Reads the prices of every item of the store listing and the owned items, then tells the
   * callback.
   */
  public void queryPrices(PriceUpdateCallback callback) {
    worker.execute(() -> {
      readPrices();
      refreshPurchases();
      mainHandler.post(callback::onPricesUpdated);
    });
  }

  /**
   * Reads the owned items, then tells the listener.
   */
  public void loadPurchases(PurchasesListener listener) {
    worker.execute(() -> {
      refreshPurchases();
      mainHandler.post(listener::onPurchasesLoaded);
    });
  }

  /**
   * Reads the owned items from the billing service now, on the calling thread.
   */
  public void refreshPurchases() {
    Bundle reply = billing.getPurchases(InAppBillingService.API_VERSION, context.getPackageName(),
        InAppBillingService.ITEM_TYPE_INAPP, null);
    if (reply.getInt(InAppBillingService.RESPONSE_CODE) != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
      DebugLogger.logWarning(IAPService.class, "Reading purchases failed: %d",
          reply.getInt(InAppBillingService.RESPONSE_CODE));
      return;
    }
    List<PurchaseRecord> records = new ArrayList<>();
    List<String> data = reply.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
    if (data != null) {
      for (String json : data) {
        PurchaseRecord record = parsePurchase(json);
        if (record != null) {
          records.add(record);
        }
      }
    }
    synchronized (this) {
      purchases.clear();
      purchases.addAll(records);
    }
  }

  /**
   * The purchases of this device's user, as last read.
   */
  public synchronized ArrayList<PurchaseRecord> getPurchaseRecords() {
    return new ArrayList<>(purchases);
  }

  /**
   * The ids of the items bought, as last read.
   */
  public synchronized List<String> getOwnedItemIds() {
    List<String> ids = new ArrayList<>();
    for (PurchaseRecord record : purchases) {
      ids.add(record.productId);
    }
    return ids;
  }

  /**
   * The items the user may use: those bought and those included in a bought bundle.
   */
  public synchronized Set<String> getPurchasedItemIds() {
    Set<String> ids = new LinkedHashSet<>(getOwnedItemIds());
    for (String owned : new ArrayList<>(ids)) {
      StoreItem item = listing.getItem(owned);
      if (item instanceof StoreBundle) {
        ids.addAll(((StoreBundle) item).getItemIds());
      }
    }
    return ids;
  }

  /**
   * The billing service's details of the products among the ids (products it does not sell are
   * left out). Details already read are not asked for again.
   */
  public List<ProductDetails> getProductDetails(Collection<String> productIds) {
    List<String> missing = new ArrayList<>();
    synchronized (this) {
      for (String id : productIds) {
        if (id != null && !productDetails.containsKey(id)) {
          missing.add(id);
        }
      }
    }
    if (!missing.isEmpty()) {
      readDetails(missing);
    }
    List<ProductDetails> details = new ArrayList<>();
    synchronized (this) {
      for (String id : productIds) {
        ProductDetails product = productDetails.get(id);
        if (product != null) {
          details.add(product);
        }
      }
    }
    return details;
  }

  public synchronized boolean hasProductDetails(String productId) {
    return productDetails.containsKey(productId);
  }

  /**
   * Starts buying the item. When the billing service gives a purchase screen it is started for
   * the attempt's request code, and null is returned; otherwise the service's answer is returned
   * as the result data to pass to handlePurchaseResult.
   */
  public Intent purchase(Activity activity, PurchaseAttemptInfo info) {
    Bundle reply = billing.getBuyIntent(InAppBillingService.API_VERSION, context.getPackageName(), info.itemId,
        InAppBillingService.ITEM_TYPE_INAPP, info.developerPayload);
    PendingIntent buyIntent = reply.getParcelable(InAppBillingService.BUY_INTENT);
    if (reply.getInt(InAppBillingService.RESPONSE_CODE) == InAppBillingService.BILLING_RESPONSE_RESULT_OK
        && buyIntent != null) {
      try {
        activity.startIntentSenderForResult(buyIntent.getIntentSender(), info.requestCode, new Intent(), 0, 0, 0);
        return null;
      } catch (IntentSender.SendIntentException e) {
        DebugLogger.logErrorWithThrowable(IAPService.class, e, "Starting the purchase of %s failed", info.itemId);
        return new Intent().putExtra(InAppBillingService.RESPONSE_CODE,
            InAppBillingService.BILLING_RESPONSE_RESULT_ERROR);
      }
    }
    return new Intent().putExtras(reply);
  }

  /**
   * Reads the result of a purchase: true when the item of the attempt was bought (or was owned
   * already). A bought item is kept as owned and the listeners are told.
   */
  public boolean handlePurchaseResult(int resultCode, Intent data, PurchaseAttemptInfo info) {
    int response = data.getIntExtra(InAppBillingService.RESPONSE_CODE,
        InAppBillingService.BILLING_RESPONSE_RESULT_ERROR);
    boolean bought = false;
    if (response == InAppBillingService.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
      refreshPurchases();
      bought = getPurchasedItemIds().contains(info.itemId);
    } else if (resultCode == Activity.RESULT_OK && response == InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
      PurchaseRecord record = parsePurchase(data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA));
      if (record != null && info.itemId.equals(record.productId)) {
        synchronized (this) {
          purchases.add(record);
        }
        bought = true;
      }
    }
    DebugLogger.logDebug(IAPService.class, "Purchase of %s: %s (response %d)", info, bought ? "bought" : "not bought",
        response);
    if (bought) {
      notifyStoreUpdated();
    }
    return bought;
  }

  /**
   * Gives up an owned item so that it can be bought again; true when the service did.
   */
  public boolean consume(ConsumeRequest request) {
    PurchaseRecord record = null;
    synchronized (this) {
      for (PurchaseRecord purchase : purchases) {
        if (purchase.productId.equals(request.itemId)) {
          record = purchase;
        }
      }
    }
    if (record == null) {
      return false;
    }
    int response = billing.consumePurchase(InAppBillingService.API_VERSION, context.getPackageName(),
        record.purchaseToken);
    refreshPurchases();
    return response == InAppBillingService.BILLING_RESPONSE_RESULT_OK;
  }

  /**
   * Gives up every owned item, then tells the listener.
   */
  public void resetPurchases(RefreshListener listener) {
    worker.execute(() -> {
      refreshPurchases();
      for (String itemId : getOwnedItemIds()) {
        consume(new ConsumeRequest(itemId));
      }
      mainHandler.post(listener::onRefreshed);
    });
  }

  private void readPrices() {
    List<String> ids = new ArrayList<>();
    for (StoreItem item : listing.getAllItems()) {
      if (item.ItemId != null) {
        ids.add(item.ItemId);
      }
    }
    readDetails(ids);
  }

  private void readDetails(List<String> ids) {
    Bundle query = new Bundle();
    query.putStringArrayList(InAppBillingService.ITEM_ID_LIST, new ArrayList<>(ids));
    Bundle reply = billing.getSkuDetails(InAppBillingService.API_VERSION, context.getPackageName(),
        InAppBillingService.ITEM_TYPE_INAPP, query);
    List<String> details = reply.getStringArrayList(InAppBillingService.DETAILS_LIST);
    if (reply.getInt(InAppBillingService.RESPONSE_CODE) != InAppBillingService.BILLING_RESPONSE_RESULT_OK
        || details == null) {
      DebugLogger.logWarning(IAPService.class, "Reading prices failed: %d",
          reply.getInt(InAppBillingService.RESPONSE_CODE));
      return;
    }
    for (String json : details) {
      try {
        ProductDetails product = JSON.readValue(json, ProductDetails.class);
        synchronized (this) {
          productDetails.put(product.productId, product);
        }
      } catch (IOException e) {
        DebugLogger.logErrorWithThrowable(IAPService.class, e, "Unreadable product details: %s", json);
      }
    }
  }

  private static PurchaseRecord parsePurchase(String json) {
    if (json == null) {
      return null;
    }
    try {
      return JSON.readValue(json, PurchaseRecord.class);
    } catch (IOException e) {
      DebugLogger.logErrorWithThrowable(IAPService.class, e, "Unreadable purchase: %s", json);
      return null;
    }
  }

  private void notifyStoreUpdated() {
    for (PurchaseListener listener : listeners) {
      // A screen that has gone is dropped rather than told.
      if (listener instanceof androidx.fragment.app.Fragment && !((androidx.fragment.app.Fragment) listener).isAdded()) {
        listeners.remove(listener);
        continue;
      }
      listener.onStoreUpdated();
    }
  }
}
