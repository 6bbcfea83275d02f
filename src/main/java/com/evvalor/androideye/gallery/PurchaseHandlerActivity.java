/*
 * Runs one purchase attempt as a screen of its own. onCreate looks up the item and builds a
 * PurchaseAttemptInfo with a fresh id. It then either shows the item's dialog directly or asks the
 * billing service, whose answer comes back through onActivityResult. The attempt info is the
 * shared state: it is saved across recreation and passed to the result handler and to the dialog.
 * Finishing is driven by the dialogs, through onComplete and through the lifecycle callback once
 * no fragment is left.
 */
package com.evvalor.androideye.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.store.DismissListener;
import com.evvalor.androideye.store.IAPService;
import com.evvalor.androideye.store.PurchaseAttemptInfo;
import com.evvalor.androideye.store.PurchaseResults;
import com.evvalor.androideye.store.StoreItem;
import com.evvalor.androideye.store.StoreListing;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.analytics.Analytics;

import java.util.UUID;

/**
 * Buys a store item: an item not owned yet is asked of the billing service; then the item's
 * dialog (its details, or the download of owned content) is shown over the calling screen. The
 * screen ends with RESULT_OK, carrying the caller's extras, once the item was bought, and when the
 * dialog is closed.
 */
public class PurchaseHandlerActivity extends AppCompatActivity implements DismissListener {
    /**
     * Also stored in the attempt info handed to the billing service, so onActivityResult only
     * handles results that carry this code.
     */
    public static final int REQUEST_PURCHASE = 3561;
    private static final String EXTRA_ITEM = "store_item";
    private static final String EXTRA_SOURCE = "purchase_source";
    private static final String STATE_INFO = "purchase_info";

    private PurchaseAttemptInfo purchaseInfo;
    private StoreItem item;

    public static Intent createIntent(Context context, String itemId, String source) {
        return new Intent(context, PurchaseHandlerActivity.class)
                .putExtra(EXTRA_ITEM, itemId)
                .putExtra(EXTRA_SOURCE, source);
    }

    /**
     * Starts buying the item; the result comes back to the activity under REQUEST_PURCHASE.
     */
    public static void start(Activity activity, String itemId, String source) {
        activity.startActivityForResult(createIntent(activity, itemId, source), REQUEST_PURCHASE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String itemId = getIntent().getStringExtra(EXTRA_ITEM);
        // An unknown id ends the screen at once as cancelled, before any dialog or callback
        // exists.
        item = StoreListing.getInstance().getItem(itemId);
        if (item == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Registered on every creation, restored or not, because callbacks are not kept across
        // recreation. false limits them to this manager's own fragments, not nested ones.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new DialogsClosedCallbacks(), false);
        if (savedInstanceState != null) {
            purchaseInfo = savedInstanceState.getParcelable(STATE_INFO);
            // On recreation the manager restores any open dialog, so no new attempt, analytics
            // event or billing request is started.
            return;
        }
        // A fresh random id is made for each new attempt and kept in the info that is saved and
        // passed on.
        purchaseInfo = new PurchaseAttemptInfo(itemId, getIntent().getStringExtra(EXTRA_SOURCE), REQUEST_PURCHASE,
                UUID.randomUUID().toString());
        if (getIntent().hasExtra("auto_log")) {
            // Added only when the caller set the extra; its value is stored as the text true or
            // false.
            purchaseInfo.analyticsExtras.putString("Auto Log", Boolean.toString(getIntent().getBooleanExtra("auto_log", true)));
        }
        Analytics.track(Events.Store.PURCHASE_ATTEMPTED, "Item ID", itemId, "Source", String.valueOf(purchaseInfo.source));
        if (item.isPurchased()) {
            showItemDialog();
        } else {
            // A non-null intent is handled at once as a result with RESULT_CANCELED.
            // PurchaseResults.handleResult still reads its data to decide whether the item counts
            // as bought.
            Intent answer = IAPService.getInstance().purchase(this, purchaseInfo);
            if (answer != null) {
                onActivityResult(REQUEST_PURCHASE, RESULT_CANCELED, answer);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated screen keeps the same attempt and id for the result that may still
        // arrive.
        outState.putParcelable(STATE_INFO, purchaseInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PURCHASE) {
            boolean bought = PurchaseResults.handleResult(purchaseInfo, requestCode, resultCode, data);
            if (bought) {
                // Returns the caller's own extras, such as the item id and source, so the caller
                // can tell which purchase succeeded.
                setResult(RESULT_OK, new Intent().putExtras(getIntent()));
            } else {
                setResult(RESULT_CANCELED);
                ToastUtils.showShortResource(this, R.string.store_purchase_not_completed);
            }
            // The dialog is shown whether or not the purchase went through; closing it is what
            // ends the screen.
            showItemDialog();
        }
    }

    private void showItemDialog() {
        DialogFragment dialog = item.createPurchaseDialog(purchaseInfo);
        dialog.show(getSupportFragmentManager(), "item_details");
    }

    /**
     * The dialog was cancelled.
     */
    @Override
    public void onComplete() {
        // Closing the dialog this way ends the screen with whatever result was set before, or
        // cancelled if none was set.
        finish();
    }

    /**
     * Ends the screen once no dialog is left (one dialog may replace another, as a bundle's does).
     */
    private class DialogsClosedCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
        @Override
        public void onFragmentDestroyed(FragmentManager manager, Fragment fragment) {
            if (fragment instanceof DialogFragment && !isFinishing()) {
                // Posted so the check runs after the destroyed dialog has left the manager and
                // after any dialog added in its place, such as a bundle's, is already there. Only
                // an empty manager ends the screen.
                getWindow().getDecorView().post(() -> {
                    if (!isFinishing() && getSupportFragmentManager().getFragments().isEmpty()) {
                        finish();
                    }
                });
            }
        }
    }
}
