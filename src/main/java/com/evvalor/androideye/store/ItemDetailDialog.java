/*
 * Shows one store item's details in an AlertDialog fragment and, once prices arrive, offers the
 * unpurchased bundles that contain it. newInstance stores the PurchaseAttemptInfo in the fragment
 * arguments. onCreate reads it back and looks up the StoreItem, which onCreateDialog uses to build
 * the title image, description list and name header. onActivityCreated starts a price query with
 * this fragment as the callback, and onPricesUpdated then shows the dialog, syncs purchases, logs
 * the view and appends the upsell rows. Cancelling, by the button or otherwise, notifies the host
 * activity if it implements DismissListener.
 */
package com.evvalor.androideye.store;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.AsyncTaskManager;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.widget.ScaledRelativeLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ItemDetailDialog extends DialogFragment implements DialogInterface.OnClickListener, IAPService.PriceUpdateCallback
{
    protected PurchaseAttemptInfo purchaseInfo;
    protected StoreItem storeItem;
    private AsyncTaskManager tracker = new AsyncTaskManager();

    /**
     * Always hands out the AlertDialog built in onCreateDialog.
     */
    @Override
    public Dialog getDialog()
    {
        return getAlertDialog();
    }

    public static ItemDetailDialog newInstance(PurchaseAttemptInfo purchaseInfo)
    {
        ItemDetailDialog dialog = new ItemDetailDialog();
        setInfoArgument(dialog, purchaseInfo);
        return dialog;
    }

    /**
     * Generic so that subclass factories can reuse the same "pending_purchase" argument key, which
     * onCreate reads back.
     */
    protected static <T extends ItemDetailDialog> void setInfoArgument(T dialog, PurchaseAttemptInfo purchaseAttemptInfo)
    {
        Bundle args = new Bundle();
        args.putParcelable("pending_purchase", purchaseAttemptInfo);
        dialog.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires arguments set through setInfoArgument; the StoreItem found by itemId is used
        // unchecked by every later step.
        purchaseInfo = getArguments().getParcelable("pending_purchase");
        storeItem = StoreListing.getInstance().getItem(purchaseInfo.itemId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Wrapping the activity forces the AppCompat light dialog look whatever theme the host
        // activity uses.
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getActivity(),
                                                                   androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog);
        AlertDialog alert = new AlertDialog.Builder(themeWrapper)
                .setCustomTitle(createTitleView())
                .setAdapter(new DescriptionAdapter(storeItem.Description), null)
                .setNegativeButton(R.string.cancel, this).create();
        alert.getWindow().setWindowAnimations(R.style.Theme_CoachsEye_FallInDialog_Animations);
        alert.getListView().setDivider(null);
        alert.getListView().setSelector(android.R.color.transparent);
        ViewUtils2.setPaddingLeftDp(alert.getListView(), 5);
        ViewUtils2.setPaddingRightDp(alert.getListView(), 5);

        TextView itemNameText = new TextView(getActivity());
        itemNameText.setTextAppearance(getActivity(), R.style.DarkBoldText);
        itemNameText.setText(storeItem.ItemName);
        // Added as not selectable and before any upsell rows, so the item name always sits at the
        // top of the list.
        alert.getListView().addHeaderView(itemNameText, null, false);

        return alert;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog, so the AlertDialog already exists when onPricesUpdated calls
        // getAlertDialog.
        IAPService.getInstance().queryPrices(this);
    }

    protected StoreItem getStoreItem()
    {
        return storeItem;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stops any tasks registered with the tracker once the dialog is no longer visible.
        tracker.cancelAll();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        // The host activity is told the flow ended only when it implements DismissListener; other
        // hosts get no notice.
        if(getActivity() instanceof DismissListener)
        {
            ((DismissListener)getActivity()).onComplete();
        }
    }

    public AlertDialog getAlertDialog()
    {
        // Calls super directly because getDialog is overridden to delegate here, which would
        // otherwise recurse; the cast holds since onCreateDialog returns an AlertDialog.
        return (AlertDialog)super.getDialog();
    }

    @Override
    public void onPricesUpdated()
    {
        // The price callback can arrive after the fragment has been detached, when getActivity and
        // getString are no longer usable.
        if(!isAdded())
        {
            return;
        }
        showIfHidden();
        StoreCacheUpdater.syncPurchases(StoreListing.getInstance());
        trackViewed();
        addUpsellHeaders();
    }

    protected void addUpsellHeaders()
    {
        for(View header : createUpsellViews())
        {
            getAlertDialog().getListView().addHeaderView(header);
        }
    }

    private void trackViewed()
    {
        // Views from the "store" source log an extra event built from the fragment arguments, and
        // every view also logs ITEM_VIEWED with the purchase extras and the purchased flag.
        if("store".equals(purchaseInfo.source))
        {
            Analytics.track(Events.Store.ITEM_VIEWED_FROM_STORE, Events.Store.buildProperties(getArguments(), "Item ID", storeItem.ItemId));
        }
        Analytics.track(Events.Store.ITEM_VIEWED, Events.Store.buildProperties(purchaseInfo.analyticsExtras,
                                                                       "Item ID", storeItem.ItemId,
                                                                       "Viewed Item From", purchaseInfo.source,
                                                                       "Is Purchased", Boolean.toString(storeItem.isPurchased())));
    }

    private void showIfHidden()
    {
        if(!getAlertDialog().isShowing())
        {
            getAlertDialog().show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Only the negative button is handled; cancel() goes through onCancel and its
        // DismissListener notification.
        if(which == DialogInterface.BUTTON_NEGATIVE)
        {
            dialog.cancel();
        }
    }

    protected View createTitleView()
    {
        View root = View.inflate(getActivity(), R.layout.store_item_detail_title, null);
        ImageView dialogImage = (ImageView)root.findViewById(android.R.id.background);
        ScaledRelativeLayout scaledLayout = (ScaledRelativeLayout)ViewUtils2.findChildView(root, R.id.scaledContent);
        scaledLayout.setScaleFromBitmap(getStoreItem().DialogImageResource);
        // The dark grey placeholder fills the title image until Glide finishes loading the dialog
        // image resource.
        Glide.with(getActivity()).load(Integer.valueOf(getStoreItem().DialogImageResource)).placeholder(R.color.text_dark_grey).into(dialogImage);
        return root;
    }

    protected Collection<View> createUpsellViews()
    {
        // Bundles from the PRODUCTS and USATF categories are wrapped so that store prices can be
        // applied and Play Store bundles without product details are dropped.
        ProductList<StoreBundle> products = new ProductList(StoreListing.getInstance().getBundles(StoreListing.Category.PRODUCTS, StoreListing.Category.USATF));
        products.applyPrices();
        List<StoreBundle> availableProducts = products.getAvailableItems();

        ArrayList<View> views = new ArrayList<View>();
        for(final StoreBundle storeBundle : availableProducts)
        {
            // A bundle gets an upsell row only if it is unpurchased and lists this dialog's ItemId
            // among its items.
            if(!storeBundle.isPurchased())
            {
                // Only offer bundles that contain the item shown in this dialog
                if(storeBundle.getItemIds().contains(storeItem.ItemId))
                {
                    View view = View.inflate(getActivity(), R.layout.store_details_try_bundle, null);
                    TextView upsellText = (TextView)view.findViewById(android.R.id.message);
                    // The bundle price is passed as a Float and its name as the second format
                    // argument of the upsell string.
                    upsellText.setText(getString(R.string.store_details_upsell_message, Float.valueOf(storeBundle.Price), storeBundle.ItemName));

                    view.findViewById(R.id.buttonLearnMore).setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                        // Dismisses this dialog, then overwrites itemId on this dialog's own
                        // PurchaseAttemptInfo, so the bundle's dialog keeps the same source and
                        // analytics extras.
                        ItemDetailDialog.this.dismiss();
                                purchaseInfo.itemId = storeBundle.ItemId;
                                DialogFragment dialog = storeBundle.createPurchaseDialog(purchaseInfo);
                                dialog.show(getFragmentManager(), "item_details");
                        // Logs both the item being viewed and the bundle it led to.
                        Analytics.track(Events.Store.UPSELL_LEARN_MORE_CLICKED,
                                                                                Events.Store.buildProperties(getArguments(), 
                                                    "Source Item ID", storeItem.ItemId,
                                                                                      "Sink Item ID",
                                                                                      storeBundle.ItemId));
                            }
                        });
                    views.add(view);
                }
            }
        }
        return views;
    }
}
