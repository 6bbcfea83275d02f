package com.evvalor.androideye.gallery;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.apps.coachseye.free.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * An adapter over a list that the user can filter by typing in the search item it adds to a
 * screen's menu. allItems holds every item, filteredItems the ones shown.
 */
public abstract class FilterableAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
		implements SearchView.OnQueryTextListener {
	private static final String FILTER_KEY = "filter";

	protected final ArrayList<T> allItems = new ArrayList<>();
	protected final List<T> filteredItems = new ArrayList<>();
	private final BehaviorSubject<List<T>> itemsSubject = BehaviorSubject.create();
	private String filter;

	public void setItems(Collection<T> items) {
		allItems.clear();
		allItems.addAll(items);
		applyFilters();
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
		applyFilters();
	}

	/**
	 * Whether the item is shown for the filter text: by default, when its text contains the
	 * filter, ignoring case.
	 */
	protected boolean matches(T item, String filter) {
		return String.valueOf(item).toLowerCase(Locale.getDefault()).contains(filter.toLowerCase(Locale.getDefault()));
	}

	/**
	 * Recomputes the shown items and tells the list and the observers.
	 */
	public void applyFilters() {
		filteredItems.clear();
		for (T item : allItems) {
			if (filter == null || filter.trim().isEmpty() || matches(item, filter.trim())) {
				filteredItems.add(item);
			}
		}
		notifyDataSetChanged();
		itemsSubject.onNext(new ArrayList<>(filteredItems));
	}

	public T getItem(int position) {
		return filteredItems.get(position);
	}

	public void removeItem(T item) {
		allItems.remove(item);
		applyFilters();
	}

	@Override
	public int getItemCount() {
		return filteredItems.size();
	}

	/**
	 * The shown items, now and after each change.
	 */
	public Observable<List<T>> observeItems() {
		return itemsSubject.asObservable();
	}

	public Bundle saveState() {
		Bundle state = new Bundle();
		state.putString(FILTER_KEY, filter);
		return state;
	}

	public void restoreState(Bundle state) {
		if (state != null) {
			filter = state.getString(FILTER_KEY);
		}
	}

	/**
	 * Adds the search item to the fragment's menu; typing in it filters this adapter.
	 */
	public void createOptionsMenu(Fragment fragment, Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.filterable_list, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		if (searchItem != null && searchItem.getActionView() instanceof SearchView) {
			SearchView searchView = (SearchView) searchItem.getActionView();
			if (filter != null && !filter.isEmpty()) {
				searchItem.expandActionView();
				searchView.setQuery(filter, false);
			}
			searchView.setOnQueryTextListener(this);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		setFilter(query);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		setFilter(newText);
		return true;
	}
}
