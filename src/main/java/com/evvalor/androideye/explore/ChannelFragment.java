/*
 * Shows a single channel's videos, taking the channel's tag from the "search_term" argument. When
 * a drawable is found for the tag, either one named after it or the tag picker's icon,
 * onCreateView adds a banner image to the explore header list and loads it with Glide. A
 * HeaderOffsetListener and a ScrollForwarder then slide the banner as the list scrolls. The title
 * is set from the channel-name argument on every resume.
 */
package com.evvalor.androideye.explore;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.evvalor.androideye.ActivityBars;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.data.RecyclerItemSource;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.androideye.pickers.TagSuggestionDialog;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.DeviceUtils;
import com.evvalor.utilities.ScaleUnit;
import com.evvalor.utilities.ViewUtils2;

/**
 * A {@link LatestFragment} for a channel, with a hero image header when one
 * is available for the channel's tag.
 */
public class ChannelFragment extends LatestFragment implements GenericFragmentActivity.HeroImageHost
{

  /**
   * Created only when a banner is added; it stays null when there is no hero image.
   */
  private HeaderOffsetListener headerOffset;

  @Override
  public void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);
    // Sets the inherited tag field, so buildArgs filters every load by this channel's tag and
    // onCreateView can look up the banner.
    tag = BundleUtils.getString(getArguments(), "search_term");
  }

  @Override
  public boolean hasHeroImage()
  {
    Context context = AndroidEyeApplication.getInstance();
    // Uses the application context so it works before the fragment is attached, and reads the
    // argument directly rather than the tag field.
    int heroImage = getChannelThumbnailId(context, getArguments().getString("search_term"));
    // Any positive resource id, from either the named drawable or the picker icon, counts as a
    // hero image.
    return heroImage > 0;
  }

  public int getChannelThumbnailId(Context context, String tag)
  {
    Resources resources = context.getResources();
    String packageName = context.getPackageName();
    // Builds a resource name from the tag, e.g. tag "x" gives "channels_x_thumbnail";
    // getIdentifier returns 0 when no such drawable exists.
    int id = resources.getIdentifier("channels_" + tag + "_thumbnail", "drawable", packageName);
    if (id != 0)
    {
      return id;
    }
    // Fall back to the picker icon for this tag
    return TagSuggestionDialog.SportIconAdapter.iconFor(tag);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
  {
    View result = super.onCreateView(inflater, container, savedState);
    if (hasHeroImage())
    {
      FragmentActivity activity = getActivity();
      int heroImage = getChannelThumbnailId(activity, tag);

      DebugLogger.logDebugIfEnabled(this, "Hero: %d", heroImage);
      if (heroImage != 0)
      {
        // Keep the list clear of a navigation bar at the bottom
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          if (DeviceUtils.getNavigationBarPosition(
              activity.getWindowManager()) == Gravity.BOTTOM) {
            // Sets left, top and right padding to 0. This runs before HeaderOffsetListener is
            // built, which rewrites only the top padding, so this bottom value survives.
            recyclerView.setPadding(0, 0, 0, ActivityBars.getNavigationBarHeight(activity));
          }
        }
        LinearLayout explore_header_list = (LinearLayout) ViewUtils2.findChildView(
            result,
            R.id.explore_header_list);
        // Inflated with attachToRoot false and added below with explicit params, so the banner's
        // height comes from the header_banner_height dimension.
        View teamHeader = inflater.inflate(R.layout.team_header, explore_header_list, false);
        ImageView teamHeaderBanner = (ImageView) ViewUtils2.findChildView(teamHeader, R.id.team_header_banner);
        int bannerHeight = getResources().getDimensionPixelSize(R.dimen.header_banner_height);

        explore_header_list.addView(teamHeader, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight));
        Glide.with(getActivity()).load(heroImage).into(teamHeaderBanner);

        // The height passed is the banner height minus the status bar height, e.g. 200px and 24px
        // give 176, and getOffset uses it while it is positive. The constructor also turns off
        // clip-to-padding and sets the list's top padding to the banner's height.
        headerOffset = new HeaderOffsetListener(
            teamHeaderBanner,
            null,
            recyclerView,
            bannerHeight - ActivityBars.getStatusBarHeight(getActivity()));

        applyHeaderPadding(result);
        ScrollForwarder fwd = new ScrollForwarder(headerOffset);
        // Each scroll's dx and dy reach headerOffset.canScrollTo, which slides the banner.
        recyclerView.addOnScrollListener(fwd);

        // Show the refresh indicator below the hero image header.
        swipeRefresh.setProgressViewOffset(false, bannerHeight, bannerHeight
            + ScaleUnit.DP.toPixels(getActivity(), 50));
      }
    }
    // TaggedExploreFragment.onCreateView, reached through super above, turned the options menu on;
    // this turns it off again, so no tags menu is built for a channel.
    setHasOptionsMenu(false);
    return result;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Runs on every resume, so the title is set again after another screen has changed it.
    ActivityBars.setTitle(getActivity(), getChannelName());
  }

  private String getChannelName()
  {
    return BundleUtils.getString(getArguments(), "com.evvalor.androideye.extra.EXTRA_CHANNEL_NAME");
  }

}
