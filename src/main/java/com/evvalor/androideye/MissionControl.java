package com.evvalor.androideye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.cloud.user.DeviceRegistrationFragment;
import com.evvalor.androideye.cloud.user.UserLockersFragment;
import com.evvalor.androideye.composite.CompositeService;
import com.evvalor.androideye.composite.CompositingDialogFragment;
import com.evvalor.androideye.critique.AnalyzeActivity;
import com.evvalor.androideye.data.Critique;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingMenuHelper;
import com.evvalor.androideye.images.CollageMaker;
import com.evvalor.androideye.images.GIFMakerActivity;
import com.evvalor.androideye.images.ImageFiles;

import java.util.Arrays;
import java.util.Collection;

import com.evvalor.androideye.drawer.DrawerActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.androideye.explore.ChannelFragment;
import com.evvalor.androideye.explore.LatestFragment;
import com.evvalor.androideye.explore.LeaderboardFragment;
import com.evvalor.androideye.explore.StaffPicksFragment;
import com.evvalor.androideye.explore.ViewUserFragment;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.androideye.gallery.LocalVideosFragment;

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
     * Opens the settings, where the storage location for videos is chosen.
     */
    public static void openStorageSettings(Activity activity) {
        activity.startActivity(DrawerActivity.createTabIntent(activity, activity.getString(R.string.drawer_settings)));
    }

    /**
     * Opens the videos on this device (the main screen's first tab).
     */
    public static void launch(Activity activity) {
        activity.startActivity(DrawerActivity.createTabIntent(activity, activity.getString(R.string.myvideos_device_tab)));
    }

    /**
     * Opens the tag picker for the recordings.
     */
    public static void showTagDialog(FragmentActivity activity, Recording[] recordings) {
        RecordingMenuHelper.showTagDialog(Arrays.asList(recordings), activity);
    }

    /**
     * Opens the GIF maker on the recording's video.
     */
    public static void createGif(Activity activity, Recording recording) {
        activity.startActivity(new Intent(activity, GIFMakerActivity.class).setData(recording.getUri()));
    }

    /**
     * Makes a collage of frames of the recording's video and shows it.
     */
    public static void createCollage(Activity activity, Recording recording) {
        CollageMaker.makeAndShow(activity, recording.getFilePath(), ImageFiles.createCollageFile(activity));
    }

    /**
     * Opens the recordings together in the analyzer.
     */
    public static void launch(Context context, Recording[] recordings) {
        final RecordingContainer[] containers = new RecordingContainer[recordings.length];
        for (int i = 0; i < recordings.length; i++) {
            containers[i] = new RecordingContainer(recordings[i], null);
        }
        startActivity(context, AnalyzeActivity.createIntent(context, containers));
    }

    /**
     * Opens the account's devices, where this device is registered and the registered ones are
     * listed; newTask when the context may not be a screen of the app's task.
     */
    public static void launch(Context context, boolean newTask) {
        final Intent intent = GenericFragmentActivity.createIntent(context, DeviceRegistrationFragment.class, true);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(context, intent);
    }

    /**
     * Renders the critiques' composite videos, showing their progress.
     */
    public static void startCompositing(FragmentActivity activity, Collection<Critique> critiques) {
        CompositingDialogFragment.newInstance(critiques).show(activity.getSupportFragmentManager(), "compositing");
    }

    /**
     * Renders the critiques' composite videos in the background.
     */
    public static void processCritiques(Context context, Collection<Critique> critiques) {
        for (Critique critique : critiques) {
            context.startService(RecordingIntents.putRecording(new Intent(context, CompositeService.class), critique));
        }
    }

    /**
     * Opens the synced lockers the user owns, to free storage by deleting them or their videos.
     */
    public static void manageStorage(Activity activity) {
        activity.startActivity(GenericFragmentActivity.createTitledIntent(activity, UserLockersFragment.class,
                activity.getString(R.string.account_manage_storage)));
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the main screen, where the user's videos and lockers are.
     */
    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, DrawerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Opens the main screen, where the user's videos are.
     */
    public static void launch(Context context) {
        startActivity(context, new Intent(context, DrawerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Opens the newest public videos.
     */
    public static void showLatest(Context context) {
        startActivity(context, GenericFragmentActivity.createTitledIntent(context, LatestFragment.class,
                context.getString(R.string.channel_latest)));
    }

    /**
     * Opens the videos picked by the staff.
     */
    public static void showStaffPicks(Context context) {
        startActivity(context, GenericFragmentActivity.createTitledIntent(context, StaffPicksFragment.class,
                context.getString(R.string.channel_staffpicks)));
    }

    /**
     * Opens the most viewed public videos.
     */
    public static void showLeaderboard(Context context) {
        startActivity(context, GenericFragmentActivity.createTitledIntent(context, LeaderboardFragment.class,
                context.getString(R.string.channel_leaderboard)));
    }

    /**
     * Opens the videos that a user shares, under the channel's name.
     */
    public static void launchUserVideos(Context context, String techsmithId, String channelName) {
        startActivity(context, GenericFragmentActivity.createTitledIntent(context, ViewUserFragment.class, channelName)
                .putExtra("com.evvalor.androideye.extra.EXTRA_TECHSMITH_ID", techsmithId)
                .putExtra("com.evvalor.androideye.extra.EXTRA_CHANNEL_NAME", channelName));
    }

    /**
     * Opens the newest public videos with a tag, under the channel's name.
     */
    public static void launchTaggedVideos(Context context, String tag, String channelName) {
        startActivity(context, GenericFragmentActivity.createTitledIntent(context, ChannelFragment.class, channelName)
                .putExtra("search_term", tag)
                .putExtra("com.evvalor.androideye.extra.EXTRA_CHANNEL_NAME", channelName));
    }

    /**
     * Opens the locker's videos; the extras go to that screen, e.g. the flag that asks for storage
     * to be freed.
     */
    public static void showLocker(Context context, Locker locker, Bundle extras) {
        startActivity(context, GenericFragmentActivity.createTitledIntent(context, LocalVideosFragment.class, locker.name)
                .putExtra("com.evvalor.androideye.extra.LOCKER", locker)
                .putExtras(extras));
    }
}
