/*
 * Shows the latest videos for one tag, taken from the search_term argument. A hero banner image
 * goes above the list when a drawable can be found for that tag. When one is found, a header is
 * inflated into the header list and the image is loaded with Glide. A HeroBannerHelper is driven
 * by a scroll listener on the hero list, and the refresh spinner is pushed below the header.
 * onResume reports the channel name from the arguments as the screen name.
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

import com.bumptech.glide.Glide;
import com.evvalor.androideye.ActivityHelper;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.data.InsetsProvider;
import com.evvalor.androideye.fragments.HeroBannerHost;
import com.evvalor.androideye.pickers.PickerDefaults;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DeviceUtils;
import com.evvalor.utilities.Logger;
import com.evvalor.utilities.ScaleUnit;
import com.evvalor.utilities.ViewFinder;

public class LatestTagFragment extends LatestFragment implements HeroBannerHost
{
    private HeroBannerHelper heroBannerHelper;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // searchTag is set here, before onCreateView uses it to find the banner.
        searchTag = BundleUtils.getString(getArguments(), "search_term");
    }

    @Override
    public boolean hasHeroBanner()
    {
        // A banner exists only when the lookup returns a positive resource id.
        return getHeroResourceId(AndroidEyeApplication.getContext(),
                                 getArguments().getString("search_term")) > 0;
    }

    /**
     * Looks the drawable up by a name built from the tag; for example, tag "soccer" gives
     * channels_soccer_thumbnail. getIdentifier returns 0 when no such drawable is packaged, and
     * the picker default is used instead.
     */
    public int getHeroResourceId(Context context, String searchTag)
    {
        final Resources resources = context.getResources();
        String identifier = "channels_" + searchTag + "_thumbnail";
        int resourceId = resources.getIdentifier(identifier, "drawable", context.getPackageName());
        if (resourceId == 0)
        {
            resourceId = PickerDefaults.getDefaultHeroResource(searchTag);
        }
        return resourceId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (hasHeroBanner())
        {
            final int heroResourceId = getHeroResourceId(getActivity(), searchTag);
            Logger.d(this, "Hero: %d", heroResourceId);
            if (heroResourceId != 0)
            {
                // On API 21 and above, when the display gravity is bottom, the list is padded by
                // the navigation bar height so its last rows sit above the bar.
                if (Build.VERSION.SDK_INT >= 21
                        && DeviceUtils.getDisplayGravity(getActivity().getWindowManager()) == Gravity.BOTTOM)
                {
                    final int navigationBarHeight = ActivityHelper.getNavigationBarHeight(getActivity());
                    heroList.setPadding(0, 0, 0, navigationBarHeight);
                }
                LinearLayout header = (LinearLayout) ViewFinder.find(v, R.id.explore_header_list);
                // The header is inflated with attachToRoot false so it can be added with an
                // explicit header_banner_height below.
                View filler = inflater.inflate(R.layout.team_header, header, false);
                ImageView banner = ViewFinder.find(filler, R.id.team_header_banner);
                final int headerHeight = getResources().getDimensionPixelSize(R.dimen.header_banner_height);
                header.addView(filler,
                               new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
                Glide.with(this)
                     .load(Integer.valueOf(heroResourceId))
                     .into(banner);
                // The helper gets the banner, no second view, the list, and the header height
                // minus the status bar height. For example, a 200px header under a 24px status bar
                // gives 176. The cast requires the host activity to implement InsetsProvider.
                heroBannerHelper =
                        new HeroBannerHelper(banner,
                                             null,
                                             heroList,
                                             headerHeight - ((InsetsProvider) getActivity()).getStatusBarHeight());
                attachHeroBanner(v);
                heroList.a(new HeroBannerScrollListener(heroBannerHelper));

                // The spinner starts at headerHeight and ends 50dp lower, so it appears beneath
                // the banner. For example, a 200px header at 3x density ends at 350px.
                refresher.setProgressViewOffset(
                        false, headerHeight, ScaleUnit.DP.toPixels(getActivity(), 50) + headerHeight);
            }
        }
        // The options menu is turned off after the base view is built, so any menu requested there
        // is not shown on this screen.
        setHasOptionsMenu(false);
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ActivityHelper.setScreenName(getActivity(), getChannelName());
    }

    private String getChannelName()
    {
        return BundleUtils.getString(getArguments(), "com.evvalor.androideye.extra.EXTRA_CHANNEL_NAME");
    }

}
