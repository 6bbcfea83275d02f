/*
 * Shows one remote video in the gallery and opens its detail screen on click. bind switches the
 * row between a loading state for a null item and full content: title, upload time, thumbnail, a
 * toolbar menu whose items follow the item and the manage-storage state, and a transition name.
 * openDetails builds the detail intent and, when the transitions setting is on, uses the
 * transition name set in bind for a shared-element animation. The holder's context must be an
 * Activity, because the menu listener and navigation cast it to one.
 */
package com.evvalor.androideye.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.androideye.remote.RemoteDetailsActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.analytics.Analytics;

public class RemoteVideoViewHolder extends GalleryItemBaseHolder implements View.OnClickListener {

    public VideoItem item;
    public String sourceName;
    /**
     * The menu that bind inflates; a subclass can assign another resource before binding.
     */
    protected int menuResId = R.menu.remote_gallery_item;

    public RemoteVideoViewHolder(View view) {
        super(view);
    }

    public void bind(VideoItem item, String sourceName) {
        this.item = item;
        this.sourceName = sourceName;
        // A null item means the row is still loading; the item and click listener from any earlier
        // bind stay in place, so onClick checks for null.
        if (item == null) {
            showLoading();
        } else {
            showContent();
            setTitle(item.Title == null ? "" : item.Title);
            setSubtitleTime(item.getUploadDateAsUnixTimestamp());
            item.loadInto(thumbnail);
            itemView.setOnClickListener(this);

            MenuItem.OnMenuItemClickListener clickListener = item.getOnMenuClickListener((FragmentActivity) getContext());

            // Setup menu
            toolbar.setVisibility(View.VISIBLE);
            // The old menu is cleared before inflating so that rebinding a recycled row does not
            // add the items twice.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(menuResId);
            toolbar.setOnMenuItemClickListener(clickListener::onMenuItemClick);
            // show import item if available
            setMenuItemVisible(R.id.import_video, item.CanImport && !RecordingIntents.isManageStorageRequested(getActivity()));
            setMenuItemVisible(R.id.copy_url, !RecordingIntents.isManageStorageRequested(getActivity()));
            setMenuItemVisible(R.id.share, !RecordingIntents.isManageStorageRequested(getActivity()));

            // Set up shared element transition
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && PreferenceKeys.CritiqueKeys.ENABLE_TRANSITIONS.loadValue()) {
                // Uses the same condition as openDetails, so the shared element has a name
                // whenever a transition animation is asked for.
                thumbnail.setTransitionName(item.Id);
            }
        }
    }

    protected void setMenuItemVisible(int itemId, boolean visible) {
        MenuItem importItem = toolbar.getMenu().findItem(itemId);
        // Ids missing from the inflated menu are skipped.
        if (importItem != null) {
            importItem.setVisible(visible);
        }
    }

    private Activity getActivity() {
        return (Activity) getContext();
    }

    public void openDetails() {
        if (item != null) {
            Intent detailIntent = RemoteDetailsActivity.createIntent(getActivity(), item, sourceName);
            // The current activity's extras are copied onto the detail intent so the detail screen
            // gets the same launch arguments.
            detailIntent.putExtras(getActivity().getIntent());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && PreferenceKeys.CritiqueKeys.ENABLE_TRANSITIONS.loadValue()) {
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), thumbnail, thumbnail.getTransitionName());
                ActivityCompat.startActivity(getActivity(), detailIntent, activityOptions.toBundle());
            } else {
                getActivity().startActivity(detailIntent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (item != null) {
            Analytics.track(Events.GalleryEvents.REMOTE_VIDEO_CLICKED);
            openDetails();
        }
    }
}
