package com.evvalor.androideye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvalor.androideye.drawer.DrawerActivity;
import com.evvalor.androideye.explore.ChannelFragment;
import com.evvalor.androideye.explore.LatestFragment;
import com.evvalor.androideye.explore.LeaderboardFragment;
import com.evvalor.androideye.explore.StaffPicksFragment;
import com.evvalor.androideye.explore.ViewUserFragment;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.apps.coachseye.free.R;

/**
 * Takes the user from one screen of the app to another.
 */
public class MissionControl {

    /**
     * Opens the account screen, where the user's purchases are shown.
     */
    public static void reviewPurchases(Activity activity) {
        activity.startActivity(DrawerActivity.createStartTabIntent(activity, "com.evvalor.androideye.startTab.account"));
    }

    /**
     * Opens the main screen, where the user's videos are.
     */
    public static void launch(Context context) {
        start(context, new Intent(context, DrawerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Opens the newest public videos.
     */
    public static void showLatest(Context context) {
        start(context, GenericFragmentActivity.createTitledIntent(context, LatestFragment.class,
                context.getString(R.string.channel_latest)));
    }

    /**
     * Opens the videos picked by the staff.
     */
    public static void showStaffPicks(Context context) {
        start(context, GenericFragmentActivity.createTitledIntent(context, StaffPicksFragment.class,
                context.getString(R.string.channel_staffpicks)));
    }

    /**
     * Opens the most viewed public videos.
     */
    public static void showLeaderboard(Context context) {
        start(context, GenericFragmentActivity.createTitledIntent(context, LeaderboardFragment.class,
                context.getString(R.string.channel_leaderboard)));
    }

    /**
     * Opens the videos that a user shares, under the channel's name.
     */
    public static void launchUserVideos(Context context, String techsmithId, String channelName) {
        start(context, GenericFragmentActivity.createTitledIntent(context, ViewUserFragment.class, channelName)
                .putExtra("com.evvalor.androideye.extra.EXTRA_TECHSMITH_ID", techsmithId)
                .putExtra("com.evvalor.androideye.extra.EXTRA_CHANNEL_NAME", channelName));
    }

    /**
     * Opens the newest public videos with a tag, under the channel's name.
     */
    public static void launchTaggedVideos(Context context, String tag, String channelName) {
        start(context, GenericFragmentActivity.createTitledIntent(context, ChannelFragment.class, channelName)
                .putExtra("search_term", tag)
                .putExtra("com.evvalor.androideye.extra.EXTRA_CHANNEL_NAME", channelName));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
