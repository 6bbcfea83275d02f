/*
 * Builds the store screen and the purchase flow against the in-app billing service. The store grid
 * waits for its adapter to fill, then checks the first item's name and price text. A purchase
 * attempt for the tagging item must end with RESULT_CANCELED, the item not purchased and no owned
 * item ids. After each test the billing service is reset, so a purchase made in one test does not
 * carry into the next.
 */
package com.evvalor.androideye.store;

import static com.evvalor.androideye.cloud.LocalCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.InAppBillingService;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.androideye.gallery.PurchaseHandlerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The store lists its items with the billing service's prices; a purchase is not paid. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @After
    public void forgetPurchases() {
        // getInstance returns one shared service for every test in the process, so its state is
        // cleared after each test.
        InAppBillingService.getInstance().reset();
    }

    @Test
    public void storeListsItemsWithPrices() {
        FragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), StoreFragment.class, true))
                .setup().get();
        RecyclerView grid = activity.findViewById(android.R.id.list);
        // The list fills later than setup, so the test polls until the adapter has items before
        // reading them.
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        StoreAdapter adapter = (StoreAdapter) grid.getAdapter();
        StoreItem first = adapter.getItem(0);
        assertEquals("Essentials + Precision Pack", first.ItemName);
        assertEquals("$19.99", first.PriceText);
    }

    @Test
    public void purchaseAttemptAnswersNotPaid() {
        ActivityController<PurchaseHandlerActivity> controller = Robolectric.buildActivity(PurchaseHandlerActivity.class,
                PurchaseHandlerActivity.createIntent(RuntimeEnvironment.getApplication(), "com.evvalor.coachseye.tagging", "store"))
                .setup();
        // The purchase screen counts as settled once its item_details fragment appears; only then
        // are the result code and ownership read.
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("item_details") != null);
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(controller.get()).getResultCode());
        // Both the listing and the service are checked, so a purchase recorded in either one fails
        // the test.
        assertFalse(StoreListing.getInstance().getItem("com.evvalor.coachseye.tagging").isPurchased());
        assertTrue(IAPService.getInstance().getOwnedItemIds().isEmpty());
    }
}
