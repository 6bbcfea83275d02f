/*
 * Purchase record mapped from JSON, ignoring unknown fields; toString prints the product ID
 * followed by the order ID, shortened via StringUtils.ellipsize to a length of 6 and truncated at
 * the start.
 */
package com.evvalor.androideye.store;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.evvalor.utilities.StringUtils;

/**
 * Record of a purchase.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseRecord {
  public String developerPayload;
  public String orderId;
  public String packageName;
  public String productId;
  public Long purchaseTime;
  public String purchaseToken;

  @Override
  public String toString() {
    // A null order ID stays null and is formatted as "null".
    final String orderIdEllipsized = orderId == null ? null :
        StringUtils.ellipsize(orderId, 6, TextUtils.TruncateAt.START);
    return String.format("%s (%s)", productId, orderIdEllipsized);
  }
}
