/*
 * Shows a full-screen offer for a discounted store item that cancels itself when a one-minute
 * countdown ends. newInstance puts the purchase info and an optional achievement text into the
 * arguments, and onCreate looks up the item. onCreateView builds the views, creates the countdown
 * with any remaining time restored from saved state, and starts a price query that later fills in
 * the buy-now text. The countdown runs between onResume and onPause. The timeout, the decline link
 * and any other cancel all go through onCancel, which notifies a DismissListener activity.
 */
package com.evvalor.androideye.store.discount;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.common.base.Strings;
import com.evvalor.androideye.store.CountdownTimer;
import com.evvalor.androideye.store.DescriptionAdapter;
import com.evvalor.androideye.store.DismissListener;
import com.evvalor.androideye.store.IAPService;
import com.evvalor.androideye.store.ProductList;
import com.evvalor.androideye.store.PurchaseAttemptInfo;
import com.evvalor.androideye.store.StoreCacheUpdater;
import com.evvalor.androideye.store.StoreItem;
import com.evvalor.androideye.store.StoreListing;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.widget.ProgressWheel;

import java.util.concurrent.TimeUnit;

/**
 * Offers the user a time-limited discount on a store item.
 */
public class TimeLimitedDiscountDialog extends DialogFragment
{
    /**
     * One minute, that is 60000 ms, for both the full countdown and the default remaining time.
     */
    private static final long TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private PurchaseAttemptInfo purchaseInfo;
    private StoreItem item;
    private View purchaseButton;
    private TextView buyNowText;
    private CountdownTimer countdown;

    public static TimeLimitedDiscountDialog newInstance(PurchaseAttemptInfo purchaseAttemptInfo, String achievement)
    {
        TimeLimitedDiscountDialog dialog = new TimeLimitedDiscountDialog();
        Bundle args = new Bundle();
        args.putParcelable("purchase_info", purchaseAttemptInfo);
        args.putString("achievement", achievement);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_CoachsEye_FallIn_FullScreen);
        // Gives the host activity's pending transition the fall-in and fall-out animations.
        getActivity().overridePendingTransition(R.anim.fall_in, R.anim.fall_out);
        purchaseInfo = getArguments().getParcelable("purchase_info");
        item = StoreListing.getInstance().getItem(purchaseInfo.itemId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.time_limited_discount, container);

        TextView achievementDescription = (TextView)root.findViewById(R.id.achievementDescriptionText);
        // Only a non-empty achievement is shown, wrapped in double quotes; for example, First Clip
        // becomes "First Clip".
        if(!Strings.isNullOrEmpty(getArguments().getString("achievement")))
        {
            achievementDescription.setText(String.format("\"%s\"", getArguments().getString("achievement")));
        }

        ListView detailsList = (ListView)root.findViewById(R.id.list);
        DescriptionAdapter descriptionAdapter = new DescriptionAdapter(item.Description);
        detailsList.setAdapter(descriptionAdapter);
        detailsList.setDivider(null);
        detailsList.setSelector(android.R.color.transparent);

        purchaseButton = root.findViewById(R.id.purchaseButton);
        buyNowText = (TextView)root.findViewById(R.id.buyNowText);
        // The text without a price stays until the price query returns.
        buyNowText.setText(getString(R.string.discount_buy_now_noprice_text));
        TextView declineText = (TextView)root.findViewById(R.id.discountDeclineText);
        declineText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        declineText.setOnClickListener(new DeclineClickListener());

        ProgressWheel progressWheel = (ProgressWheel)root.findViewById(R.id.progressWheel);
        // Falls back to the full TIMEOUT_MILLIS when nothing was saved, so a dialog recreated with
        // 42000 ms left resumes from 42000 and a new one starts at 60000.
        long remainingTime = BundleUtils.getLong(savedInstanceState, "time_remaining", TIMEOUT_MILLIS);
        this.countdown = new CountdownTimer(progressWheel, remainingTime, TIMEOUT_MILLIS, 250)
        {
            @Override
            public void onFinish2()
            {
                // The timer can finish after the fragment is detached, when getDialog can no
                // longer be relied on.
                if(isAdded())
                {
                    getDialog().cancel();
                }
            }
        };

        IAPService.getInstance().queryPrices(new PriceUpdateListener(descriptionAdapter));

        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The countdown runs only while the fragment is resumed.
        countdown.start2();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        countdown.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saving the remaining time keeps recreation from restarting the full minute.
        outState.putLong("time_remaining", countdown.getMillisLeft());
    }

    private class PriceUpdateListener implements IAPService.PriceUpdateCallback
    {
        private final BaseAdapter adapter;
        public PriceUpdateListener(BaseAdapter adapter)
        {
            this.adapter = adapter;
        }

        @Override
        public void onPricesUpdated()
        {
            // Purchases are synced before the isPurchased check, so an item already bought gets no
            // price text.
            StoreCacheUpdater.syncPurchases(StoreListing.getInstance());
            if(!item.isPurchased() && isAdded())
            {
                // applyPrices writes store prices onto the listed StoreItem objects, and the
                // buy-now text then reads item.PriceText.
                ProductList<?> products = new ProductList<>(StoreListing.getInstance().getItems(StoreListing.Category.PRODUCTS, StoreListing.Category
                        .DISCOUNTED));
                products.applyPrices();
                buyNowText.setText(getString(R.string.discount_buy_now_text, item.PriceText));
                // Redraws the description list after the prices change.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        if(getActivity() instanceof DismissListener)
        {
            ((DismissListener)getActivity()).onComplete();
        }
    }

    private class DeclineClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Declining takes the same cancel path as the timeout, so onCancel notifies the
            // activity.
            getDialog().cancel();
        }
    }

}
