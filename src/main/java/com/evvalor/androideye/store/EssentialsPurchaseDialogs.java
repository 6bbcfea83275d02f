/*
 * Adds one line to the base dialog's upsell views. It shows what the pack's items cost when bought
 * one by one, against the pack's price. The line goes first and appears only when buying
 * separately costs more.
 */
package com.evvalor.androideye.store;

import android.view.View;
import android.widget.TextView;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The details of the Essentials pack: besides its description, what the tools and features it
 * includes cost when bought one by one, against the pack's price.
 */
public class EssentialsPurchaseDialogs extends ItemDetailDialog {

  public static EssentialsPurchaseDialogs newInstance(PurchaseAttemptInfo purchaseAttemptInfo) {
    EssentialsPurchaseDialogs dialog = new EssentialsPurchaseDialogs();
    setInfoArgument(dialog, purchaseAttemptInfo);
    return dialog;
  }

  @Override
  protected Collection<View> createUpsellViews() {
    List<View> views = new ArrayList<>(super.createUpsellViews());
    StoreItem pack = getStoreItem();
    // Nothing is added for a non-bundle, for a pack with no price or for one already bought.
    if (!(pack instanceof StoreBundle) || pack.Price == null || pack.isPurchased()) {
      return views;
    }
    // Items missing from the listing or without a price add nothing, so the sum can be low. For
    // example, items at 2.99, 1.99 and an unpriced one give 4.98.
    float separately = 0f;
    for (String itemId : ((StoreBundle) pack).getItemIds()) {
      StoreItem item = StoreListing.getInstance().getItem(itemId);
      if (item != null && item.Price != null) {
        separately += item.Price;
      }
    }
    // A pack priced at or above the sum shows no savings, e.g. a sum of 4.98 against a price of
    // 4.99.
    if (separately > pack.Price) {
      TextView savings = new TextView(getActivity());
      ViewUtils2.setPaddingDp(savings, 5);
      savings.setText(getString(R.string.store_essentials_savings, separately, pack.Price));
      // Index 0 puts the savings line above the views from the base dialog.
      views.add(0, savings);
    }
    return views;
  }
}
