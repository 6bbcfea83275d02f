/*
 * Lists the user's purchases on a styled list screen. Each resume asks IAPService to load
 * purchases with this fragment as the listener, and onPurchasesLoaded then rebuilds the adapter
 * rows: an account subscription row first when one exists, followed by one row per store purchase
 * record. The action bar title is set in onStart and handed back through ActionBarHelper in
 * onStop, and the subtitle shows the device's Google account name when there is exactly one.
 */
package com.evvalor.androideye.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.google.common.base.Strings;
import com.evvalor.androideye.ActionBarHelper;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.store.IAPService;
import com.evvalor.androideye.store.PurchaseRecord;
import com.evvalor.androideye.store.StoreCacheUpdater;
import com.evvalor.androideye.store.StoreListing;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DateFormatter;
import com.evvalor.utilities.ScaleUnit;
import com.evvalor.utilities.ViewUtils2;

import java.util.ArrayList;

public class PurchasesFragment extends ListFragment implements IAPService.PurchasesListener {
	
	/**
	 * One list row: an item name plus a source line built from the via format and an optional date
	 * suffix, which stays null until it is set after construction.
	 */
	private static class PurchaseRow {
		public final String itemName;
		public final String source;
		public String dateSuffix;
		
		private PurchaseRow(String itemName, String source) {
			this.itemName = itemName;
			this.source = source;
		}
	}
	private static class PurchasesAdapter extends ArrayAdapter<PurchaseRow> {
		public PurchasesAdapter(Context context) {
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is passed in and inflates purchases_item only
			// otherwise.
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(
					R.layout.purchases_item,
					parent,
					false);
			}

			PurchaseRow purchase = getItem(position);
			String itemName = purchase.itemName;

			// For a row with source S and suffix " (D)", the second line is the via text for S
			// followed by " (D)"; a null suffix adds nothing.
			String source = getContext().getString(R.string.via_format, purchase.source)
				+ Strings.nullToEmpty(purchase.dateSuffix);

			((TextView)ViewUtils2.findChildView(view, R.id.itemName)).setText(itemName);
			((TextView)ViewUtils2.findChildView(view, R.id.source)).setText(source);

			return view;
		}
	}
	
	private ActionBarHelper actionBarHelper;

	@Override
	public ListAdapter getListAdapter() {
		return getPurchasesAdapter();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setHasOptionsMenu(true);

		setListAdapter(new PurchasesAdapter(getActivity()));

		view.setBackgroundResource(R.color.store_dark_blue);
		getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.accent)));
		getListView().setDividerHeight(ScaleUnit.DP.toPixels(getActivity(), 1));
		getListView().setSelector(android.R.color.transparent);

		// The subtitle is set only when exactly one Google account exists; with zero or several it
		// is left unchanged.
		Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
		if(accounts.length == 1) {
			getActionBar().setSubtitle(accounts[0].name);
		}
		
		hideEmptyText();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		IAPService.getInstance().loadPurchases(this);
	}
	
	// Clear the initial empty-list text.
	private void hideEmptyText() {
		setEmptyText("");
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new helper is made on every start, and onStop calls restore() on it only if one was
		// created.
		actionBarHelper = new ActionBarHelper(getActionBar());
		getActionBar().setTitle(R.string.resources_purchases);
	}
    private ActionBar getActionBar() {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        return activity.getSupportActionBar();
    }
	@Override
	public void onStop() {
		super.onStop();

		if (actionBarHelper != null) {
			actionBarHelper.restore();
		}
	}

	public PurchasesAdapter getPurchasesAdapter() {
		return (PurchasesAdapter) super.getListAdapter();
	}
	
	@Override
	public void onPurchasesLoaded() {
		// Clearing first keeps repeated loads, one per resume, from duplicating rows.
		getPurchasesAdapter().clear();
		// The store cache is synced before the records are read, and each record's item name is
		// then looked up in StoreListing.
		StoreCacheUpdater.syncPurchases(StoreListing.getInstance());
		ArrayList<PurchaseRecord> purchases = IAPService.getInstance().getPurchaseRecords();
		
		if (AccountSession.getInstance().hasSubscription()) {
			AccountInfo accountInfo = AccountSession.getInstance().getAccountInfo();

			PurchaseRow row = new PurchaseRow(
				accountInfo.getSubscriptionDescription(getActivity()),
				getString(R.string.website_url_host));
			// The subscription row uses the website host as its source and the expiration text in
			// parentheses as its suffix.
			row.dateSuffix = String.format(" (%s)", accountInfo.getExpirationText(getActivity()));
			getPurchasesAdapter().add(row);
		}

		for (PurchaseRecord purchase : purchases) {
			PurchaseRow row = new PurchaseRow(
				StoreListing.getInstance().getItem(purchase.productId).ItemName,
				getString(R.string.gallery_tab_store));

			// Store rows use the store tab label as their source and the formatted purchase time
			// in parentheses as their suffix.
			row.dateSuffix = String.format(" (%s)", DateFormatter.formatDate(getActivity(), purchase.purchaseTime));
			getPurchasesAdapter().add(row);
		}
	}
}
