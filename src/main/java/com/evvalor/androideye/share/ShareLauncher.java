/*
 * Sends a cloud video's link to an app the user picks, through a chooser of plain-text senders.
 * When there is no video or the video has no link, a short message is shown instead.
 */
package com.evvalor.androideye.share;

import android.app.Activity;
import android.content.Intent;

import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ToastUtils;

/**
 * Sends the web link of a cloud video to an app the user picks.
 */
public class ShareLauncher
{
    public static void launch(Activity activity, VideoItem video)
    {
        // Without a URL there is nothing to send, so no chooser is opened.
        if (video == null || video.Url == null)
        {
            ToastUtils.showShortResource(activity, R.string.share_no_link);
            return;
        }
        // The title goes as the subject and the URL as the text.
        Intent send = ShareUtils.createLinkIntent(video.Title, video.Url);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_choose_app)));
    }

    private ShareLauncher()
    {
    }
}
