package com.evvalor.androideye.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvalor.androideye.cloud.presentation.VideoListResult;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.AsyncTaskManager;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.task.Callback;
import com.evvalor.utilities.task.Outcome;

/**
 * A list of public videos from the cloud, a page at a time: the first page loads when the screen
 * starts, the next one when the user scrolls near the end, and pulling down fetches what is newer.
 * Subclasses give the list its adapter and layout, and load pages in loadVideos.
 */
public abstract class ExploreFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
  /** The page size asked of the server (tests may lower it to page through few videos). */
  static int pageSize = 30;
  /** Pages start loading when the list is this many items from its end. */
  private static final int PAGING_THRESHOLD = 6;

  /** Runs the page loads; they are cancelled when the view goes. */
  protected AsyncTaskManager loader = new AsyncTaskManager();
  protected RecyclerView recyclerView;
  protected SwipeRefreshLayout swipeRefresh;
  protected TextView emptyView;
  protected ViewGroup headerList;
  private final Pages pages = new Pages();
  private boolean headerPaddingApplied;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.explore_fragment, container, false);
    recyclerView = ViewUtils2.findRequiredChild(root, R.id.explore_list);
    swipeRefresh = ViewUtils2.findRequiredChild(root, R.id.explore_refresh);
    emptyView = ViewUtils2.findRequiredChild(root, R.id.explore_empty);
    headerList = ViewUtils2.findRequiredChild(root, R.id.explore_header_list);
    swipeRefresh.setOnRefreshListener(this);
    recyclerView.addOnScrollListener(new PagingScrollListener());
    headerPaddingApplied = false;
    applyHeaderPadding(root);
    return root;
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    ExploreAdapter adapter = getAdapter();
    if (adapter != null && savedInstanceState != null) {
      adapter.restoreFilter(savedInstanceState.getBundle("adapterFilter"));
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // The first page loads once the subclass has set up its adapter.
    ExploreAdapter adapter = getAdapter();
    if (adapter != null && !adapter.isLoaded() && !pages.isLoading()) {
      loadVideos(LoaderType.BOTTOM);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    ExploreAdapter adapter = getAdapter();
    if (adapter != null) {
      outState.putBundle("adapterFilter", adapter.saveFilter());
    }
  }

  @Override
  public void onDestroyView() {
    loader.cancelAll();
    pages.loads = 0;
    super.onDestroyView();
  }

  /**
   * Pull to refresh: fetches what is newer than the first item.
   */
  @Override
  public void onRefresh() {
    pages.reset(true, false);
    loadVideos(LoaderType.TOP);
  }

  /**
   * Loads a page at the end of the list that the type names. Implementations build the page's
   * arguments with buildArgs and run a LoadTask on the loader, with a RefreshResultCallback for
   * TOP and a PagedResultCallback for BOTTOM.
   */
  protected abstract void loadVideos(LoaderType type);

  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  public ExploreAdapter getAdapter() {
    return recyclerView == null ? null : (ExploreAdapter) recyclerView.getAdapter();
  }

  public Pages getPages() {
    return pages;
  }

  /**
   * The arguments of a page load of the list with the name ("public", "mostviewed",
   * "featured_content"): the page size, then the given names and values.
   */
  protected Bundle buildArgs(String category, Object... data) {
    Bundle args = BundleUtils.bundleOf(data);
    args.putString(LoadTask.ARG_LIST, category);
    if (!args.containsKey("top")) {
      args.putInt("top", pageSize);
    }
    return args;
  }

  /**
   * Starts over: the list may page again and shows no empty text until the next load ends.
   */
  protected void resetResults() {
    pages.more = true;
    emptyView.setVisibility(View.GONE);
  }

  /**
   * The text shown while the list is empty.
   */
  protected CharSequence getTitle() {
    return getString(R.string.explore_videos_unavailable);
  }

  /**
   * Pads the top of the list by the height of the header views, so the first row starts below
   * them, and keeps it so as the headers change.
   */
  protected void applyHeaderPadding(View root) {
    final ViewGroup headers = ViewUtils2.findRequiredChild(root, R.id.explore_header_list);
    if (!headerPaddingApplied) {
      headerPaddingApplied = true;
      headers.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        if (bottom - top != oldBottom - oldTop) {
          v.post(() -> setListTopPadding(v.getHeight()));
        }
      });
    }
    headers.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    setListTopPadding(headers.getHeight() > 0 ? headers.getHeight() : headers.getMeasuredHeight());
  }

  private void setListTopPadding(int top) {
    if (recyclerView != null) {
      recyclerView.setClipToPadding(false);
      recyclerView.setPadding(recyclerView.getPaddingLeft(), top, recyclerView.getPaddingRight(),
          recyclerView.getPaddingBottom());
    }
  }

  /**
   * Shows the empty text when the list has no items.
   */
  protected void updateEmptyView() {
    ExploreAdapter adapter = getAdapter();
    boolean empty = adapter != null && adapter.isLoaded() && adapter.getItems().isEmpty();
    emptyView.setText(getTitle());
    emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
  }

  private void onLoadFailed(Throwable error) {
    DebugLogger.logErrorWithThrowable(this, error, "Loading videos failed");
    if (isAdded()) {
      ToastUtils.showShortResource(getActivity(), R.string.explore_load_failed);
    }
  }

  /**
   * The paging state of the list. hasMore() is true while the list is being reloaded from its
   * start (pull to refresh or a new filter), when no "loading more" row is shown; reset starts or
   * ends such a reload.
   */
  public class Pages {
    private boolean refreshing;
    private boolean more = true;
    private int loads;

    public boolean hasMore() {
      return refreshing;
    }

    /**
     * Starts (refreshing) or ends a reload; with notify, the refresh spinner shows it.
     */
    public void reset(boolean refreshing, boolean notify) {
      this.refreshing = refreshing;
      if (refreshing) {
        more = true;
      }
      if (swipeRefresh != null && (notify || !refreshing)) {
        swipeRefresh.setRefreshing(refreshing);
      }
    }

    /**
     * False once the server has said the list has no further page.
     */
    public boolean canLoadMore() {
      return more;
    }

    public boolean isLoading() {
      return loads > 0;
    }
  }

  /**
   * Puts the videos of a refresh at the top of the list.
   */
  public class RefreshResultCallback implements Callback<Outcome<VideoListResult>> {
    public RefreshResultCallback() {
      pages.loads++;
    }

    @Override
    public void onResult(Outcome<VideoListResult> result) {
      pages.loads = Math.max(0, pages.loads - 1);
      pages.reset(false, true);
      ExploreAdapter adapter = getAdapter();
      if (adapter == null) {
        return;
      }
      if (result.isSuccess() && result.value != null) {
        adapter.addItemsAtTop(result.value.items);
      } else {
        onLoadFailed(result.error);
      }
      adapter.setLoaded(true);
      updateEmptyView();
    }
  }

  /**
   * Adds the videos of a page at the end of the list; a page that is not full ends the paging.
   */
  public class PagedResultCallback implements Callback<Outcome<VideoListResult>> {
    public PagedResultCallback() {
      pages.loads++;
    }

    @Override
    public void onResult(Outcome<VideoListResult> result) {
      pages.loads = Math.max(0, pages.loads - 1);
      pages.reset(false, true);
      ExploreAdapter adapter = getAdapter();
      if (adapter == null) {
        return;
      }
      adapter.setLoadingMore(false);
      if (result.isSuccess() && result.value != null) {
        Object hasMore = result.value.metadata.get("HasMore");
        pages.more = hasMore instanceof Boolean ? (Boolean) hasMore : !result.value.items.isEmpty();
        adapter.addItems(result.value.items);
      } else {
        pages.more = false;
        onLoadFailed(result.error);
      }
      adapter.setLoaded(true);
      updateEmptyView();
    }
  }

  /**
   * Loads the next page when the list is scrolled near its end.
   */
  private class PagingScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      ExploreAdapter adapter = getAdapter();
      RecyclerView.LayoutManager layout = recyclerView.getLayoutManager();
      if (dy <= 0 || adapter == null || !(layout instanceof LinearLayoutManager) || pages.isLoading()
          || !pages.canLoadMore() || !adapter.isLoaded()) {
        return;
      }
      int last = ((LinearLayoutManager) layout).findLastVisibleItemPosition();
      if (last >= adapter.getItemCount() - PAGING_THRESHOLD) {
        loadVideos(LoaderType.BOTTOM);
      }
    }
  }

  /**
   * The number of columns of the list's grid, or 1 for a plain list.
   */
  protected int getColumnCount() {
    RecyclerView.LayoutManager layout = recyclerView == null ? null : recyclerView.getLayoutManager();
    return layout instanceof GridLayoutManager ? ((GridLayoutManager) layout).getSpanCount() : 1;
  }
}
