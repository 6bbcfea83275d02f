/*
 * Store screen for one listing category, shown as a grid. The list fills once the IAP service
 * reports a store update: purchases are first synced into feature storage, then the category's
 * available items are priced and shown, and any pending purchase in the arguments is redirected.
 * Account-info emissions also reload the category. Tapping a bundle entry opens a nested store for
 * that bundle's category, and any other item launches the purchase activity with request code
 * 3561.
 */
package com.evvalor.androideye.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.Holders;
import com.evvalor.androideye.LogHelper;
import com.evvalor.androideye.account.PurchasesFragment;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.gallery.PurchaseHandlerActivity;
import com.evvalor.androideye.store.StoreCatalog.EverythingPack;
import com.evvalor.androideye.store.StoreCatalog.ExclusiveVideoPack1;
import com.evvalor.androideye.store.StoreCatalog.GoaliePack1;
import com.evvalor.androideye.store.StoreCatalog.GoaliePacksBundle;
import com.evvalor.androideye.store.StoreCatalog.ThrowsVideoPack1;
import com.evvalor.androideye.store.StoreCatalog.UsatfBundle;
import com.evvalor.androideye.views.LoadingViewSwitcher;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.Fragments;
import com.evvalor.utilities.ScaleUnit;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class StoreFragment extends Fragment
    implements IAPService.PurchaseListener, StoreItemViewHolder.OnItemClickListener {
  /**
   * Argument key holding the category passed to newInstance.
   */
  private static final String PROD_CATEGORY = "PRODUCT_CATEGORY";

  private RecyclerView recyclerView;
  private StoreAdapter adapter;
  private LoadingViewSwitcher progressView;
  /**
   * Shared by the grid layout manager and every view holder, so the span and width choices stay in
   * one place.
   */
  private WidthProvider spanLookup;
  private CompositeSubscription subscriptions = new CompositeSubscription();

  public static StoreFragment newInstance(StoreListing.Category category) {
    final StoreFragment frag = new StoreFragment();
    frag.setArguments(BundleUtils.bundleOf(PROD_CATEGORY, category));
    return frag;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    final View contentView = inflater.inflate(R.layout.store_fragment, container, false);
    // Created before the holder factory, which hands this same instance to each holder.
    spanLookup = new StoreSpanLookup();
    adapter = new StoreAdapter();
    adapter.setViewHolderFactory(new ItemViewFactory());
    recyclerView = (RecyclerView) ViewUtils2.findChildView(contentView, android.R.id.list);
    // The column count comes from store_cols; StoreSpanLookup gives full-width items that many
    // spans.
    final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                                                                  getResources().getInteger(R
                                                                                                .integer
                                                                                                .store_cols));
    layoutManager.setSpanSizeLookup(spanLookup);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new ItemSpacingDecoration(getActivity()));
    // loadCategory shows this view when the category has no available items and hides it
    // otherwise.
    final TextView emptyView = (TextView) contentView.findViewById(com.torterex.wsdk.R.id.empty);
    emptyView.setText(R.string.store_discontinued);

    progressView = new LoadingViewSwitcher(contentView.findViewById(android.R.id.content),
                                           contentView.findViewById(android.R.id.progress));
    // The spinner stays up until onStoreUpdated hides it.
    progressView.setProgressVisible(true, false);
    setHasOptionsMenu(true);
    // A start_filter matching the purchases label opens purchase history instead; the key is
    // removed in either case so recreating the view does not apply it again.
    final String startFilter = BundleUtils.getString(getArguments(), "start_filter");
    if (startFilter != null) {
      if (getString(R.string.resources_purchases).equals(startFilter)) {
        Fragments.replaceFragment(this, new PurchasesFragment(), true);
      }
      getArguments().remove("start_filter");
    }
    LogHelper.logError(new Holders.ActivityHolder(getActivity()));

    // Each account-info emission reloads the current category; onDestroyView clears this
    // subscription.
    subscriptions.add(AccountSession.getInstance()
                        .observeAccountInfo(AndroidSchedulers.mainThread())
                        .subscribe(accountInfo -> onAccountLoaded(accountInfo), e -> logError(e)));
    return contentView;
  }

  private static void logError(Throwable throwable) {

  }

  private void onAccountLoaded(AccountInfo info) {
    loadCategory(getCategory());
  }

  @Override
  public void onItemClick(StoreItemViewHolder holder) {
    final StoreItem item = adapter.getItem(holder.getPosition());

    // Bundle entries are placeholders added by loadCategory; they open a nested store fragment for
    // their category rather than a purchase.
    if (item instanceof UsatfBundle) {
      final Fragment bundles = StoreFragment.newInstance(StoreListing.Category.USATF);
      Fragments.replaceFragment(this, bundles, true);
    } else if (item instanceof GoaliePacksBundle) {
      final Fragment bundles = StoreFragment.newInstance(StoreListing.Category.GOALIE);
      Fragments.replaceFragment(this, bundles, true);
    } else {
      final Intent intent = PurchaseHandlerActivity.createIntent(
          getActivity(), item.ItemId, "store");
      // Purchases started from the USATF category are launched with auto_log set to false; all
      // other categories pass true.
      final boolean autoLog = getCategory() != StoreListing.Category.USATF;
      intent.putExtra("auto_log", autoLog);
      // Code 3561 is the one that PurchaseResults.handleResult and this fragment's
      // onActivityResult look for.
      getActivity().startActivityForResult(intent, 3561);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Timed over the visible period; onStop ends the same event.
    Analytics.startTimedEvent(Events.Store.EVENT,
                              Events.Store.buildProperties(getArguments(), "Viewed From", "store"));
  }

  @Override
  public void onStop() {
    super.onStop();
    Analytics.endTimedEvent(Events.Store.EVENT);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The listing is set before registering so that onStoreUpdated works against StoreListing's
    // instance.
    IAPService.getInstance().setStoreListing(StoreListing.getInstance());
    IAPService.getInstance().addPurchaseListener(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.store, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    if (item.getItemId() == R.id.purchaseHistory) {
      Fragments.replaceFragment(this, new PurchasesFragment(), true);
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    getActivity().invalidateOptionsMenu();
    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.gallery_tab_store);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the account subscription stops reloads from reaching a destroyed view.
    subscriptions.clear();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 3561 && resultCode == Activity
        .RESULT_OK) {
      // Show the updated store.
      loadCategory(getCategory());
    }
  }

  @Override
  public void onStoreUpdated() {
    // Purchases are synced into feature storage before the list is rebuilt; the pending-purchase
    // redirect comes last, once the listing knows which items exist.
    StoreCacheUpdater.syncPurchases(StoreListing.getInstance());
    loadCategory(getCategory());
    progressView.setProgressVisible(false, true);
    new PendingPurchaseHandler().redirectPendingPurchase(getActivity(), getArguments());
  }

  private StoreListing.Category getCategory() {
    // Without a category argument the top-level STORE category is shown.
    if (getArguments() != null && getArguments().containsKey(PROD_CATEGORY)) {
      return (StoreListing.Category) getArguments().getSerializable(PROD_CATEGORY);
    } else {
      return StoreListing.Category.STORE;
    }
  }

  private boolean isCategoryEmpty(StoreListing.Category category) {
    // Only availability matters here, so prices are not applied.
    final ProductList potential = new ProductList<>(
        StoreListing.getInstance()
            .getItems(category));
    return potential.getAvailableItems().isEmpty();
  }

  private void loadCategory(StoreListing.Category category) {
    final ProductList products = new ProductList<>(StoreListing
                                                       .getInstance()
                                                       .getItems(category));
    // Prices are applied to the items before the available ones are taken for display.
    products.applyPrices();
    final List available = products.getAvailableItems();

    if (available.isEmpty()) {
      ViewUtils2.setChildVisibility(getView(), com.torterex.wsdk.R.id.empty, View.VISIBLE);
    } else {
      ViewUtils2.setChildVisibility(getView(), com.torterex.wsdk.R.id.empty, View.GONE);

      // Add the secondary "special bundles" (e.g. "the goalie bundle")
      // to the store. Exclude empty bundle categories.
      if (category == StoreListing.Category.STORE) {
        // For example, if only GOALIE has available items, just the goalie bundle entry is
        // appended after the products.
        if (!isCategoryEmpty(StoreListing.Category.GOALIE)) {
          available.add(new GoaliePacksBundle());
        }
        if (!isCategoryEmpty(StoreListing.Category.USATF)) {
          available.add(new UsatfBundle());
        }
      }
    }

    // Runs for an empty list too, so items shown earlier are cleared.
    adapter.setItems(available);
  }

  private class ItemViewFactory implements StoreAdapter.ViewHolderFactory {
    @Override
    public StoreItemViewHolder create(View view) {
      final StoreItemViewHolder holder = new StoreItemViewHolder(view);
      holder.setClickListener(StoreFragment.this);
      holder.setWidthProvider(spanLookup);
      return holder;
    }
  }

  private class StoreSpanLookup extends WidthProvider {

    @Override
    public int getSpanSize(int position) {
      final StoreItem item = adapter.getItem(position);
      // These types fill a whole row, e.g. with store_cols 2 they take 2 spans, and every other
      // item takes 1.
      if (item instanceof ThrowsVideoPack1 ||
          item instanceof ExclusiveVideoPack1 ||
          item instanceof UsatfBundle ||
          item instanceof GoaliePacksBundle ||
          item instanceof GoaliePack1 ||
          item instanceof EverythingPack) {
        return getResources().getInteger(R.integer.store_cols);
      } else {
        return 1;
      }
    }

    @Override
    public float getWidth(int position) {
      // Every position reports the same width of 400 dp in pixels.
      return ScaleUnit.DP.toPixels(getActivity(), 400);
    }
  }

  private static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int vertPadding;
    private final int horizPadding;

    public ItemSpacingDecoration(Context context) {
      this.vertPadding = context.getResources().getDimensionPixelSize(R.dimen.store_vert_padding);
      this.horizPadding = context.getResources().getDimensionPixelSize(R.dimen.store_horiz_padding);
    }

    @Override
    public void getItemOffsets(Rect outRect,
                               View view,
                               RecyclerView parent,
                               RecyclerView.State state) {
      // Each item is padded on all sides, so neighbouring items end up twice the padding apart,
      // e.g. 8 px horizontal padding gives a 16 px gap.
      outRect.set(horizPadding, vertPadding, horizPadding, vertPadding);
    }
  }
}
