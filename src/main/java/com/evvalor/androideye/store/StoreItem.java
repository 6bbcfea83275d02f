package com.evvalor.androideye.store;

import android.graphics.Color;

import androidx.fragment.app.DialogFragment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.util.List;

/**
 * Represents a store product.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreItem implements Comparable<StoreItem> {
  public String PriceText;
  public List<DescriptionSegment> Description;
  public String ItemId;
  public String ItemName;
  public int PosterImageResource;
  public int DialogImageResource;
  public Float Price;
  public int PriceLocation;
  public int PriceFontSize;
  public String PriceFontColor;

  /**
   * @return price text color from current store item.
   */
  public int getFontColor() {
    int fontColor;
    try {
      fontColor = Color.parseColor(PriceFontColor);
    } catch (IllegalArgumentException | NullPointerException e) {
      fontColor = Color.WHITE;
    }
    return fontColor;
  }

  public void setPrice(float priceWithoutSymbol) {
    this.Price = priceWithoutSymbol;
  }

  /**
   * @return TRUE if the item's ID is among the purchased items; otherwise FALSE
   */
  public boolean isPurchased() {
    // Read from IAPService on each call, not from FeatureStorage.
    return IAPService.getInstance().getPurchasedItemIds().contains(ItemId);
  }

  /**
   * @return TRUE if the item is *usable*; otherwise FALSE
   */
  public boolean isAvailable() {
    // Items that aren't purchasable are viewed as always available
    if (!(this instanceof PurchasableItem)) {
      return true;
    }

    return isPurchased();
  }

  /**
   * Update whether this item is unlocked.
   *
   * @param unlocked true if the user has access to the feature; otherwise false
   */
  public void setItemUnlocked(boolean unlocked) {
    // Changes only the FeatureStorage flag. isPurchased still reads IAPService.
    FeatureStorage.setUnlocked(this.ItemId, unlocked);
  }

  /**
   * Create the item's standard-response to a purchase.
   *
   * @return dialog showing the item
   */
  public DialogFragment createPurchaseDialog(PurchaseAttemptInfo info) {
    return ItemDetailDialog.newInstance(info);
  }

  /**
   * @return TRUE if a Play-store item; otherwise FALSE
   */
  public boolean isPlayStoreItem() {
    return true;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality and hashing use only ItemId. A null ItemId hashes the same as an empty one.
    return (obj instanceof StoreItem) && Objects.equal(ItemId, ((StoreItem) obj).ItemId);
  }

  @Override
  public int hashCode() {
    return Strings.nullToEmpty(ItemId).hashCode();
  }

  @Override
  public int compareTo(StoreItem another) {
    // A null own ID compares as empty. The other item's ID must be non-null, because
    // String.compareTo throws on null.
    return Strings.nullToEmpty(ItemId).compareTo(another.ItemId);
  }
}
