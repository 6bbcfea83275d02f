package com.evvalor.androideye.store;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A product as the billing service describes it: its id, its price as shown to the user (in the
 * user's currency, e.g. "$4.99") and that price in micro-units.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductDetails {
  public String productId;
  public String type;
  public String price;
  @JsonProperty("price_amount_micros")
  public Long priceAmountMicros;
  @JsonProperty("price_currency_code")
  public String priceCurrencyCode;
  public String title;
  public String description;

  /**
   * The price as a number without currency symbol, e.g. 4.99; null when the service gave none.
   */
  @JsonIgnore
  public Float getNumericPrice() {
    return priceAmountMicros == null ? null : priceAmountMicros / 1000000f;
  }

  @Override
  public String toString() {
    return String.format("%s (%s)", productId, price);
  }
}
