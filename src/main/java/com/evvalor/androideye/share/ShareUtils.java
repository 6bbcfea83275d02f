package com.evvalor.androideye.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The apps a link or a video can be sent to, and the intents that send them.
 */
public class ShareUtils
{
    public enum ShareTargetType
    {
        /** Facebook takes links only through its own share dialog. */
        SHARE_TARGET_FACEBOOK,
        SHARE_TARGET_OTHER
    }

    /**
     * The apps that take a shared link (plain text), sorted by their names.
     */
    public static List<ActivityInfo> getShareTargets(Context context)
    {
        return queryTargets(context, new Intent(Intent.ACTION_SEND).setType("text/plain"));
    }

    /**
     * The apps that take a shared MP4 video, sorted by their names.
     */
    public static List<ActivityInfo> getVideoShareTargets(Context context)
    {
        return queryTargets(context, new Intent(Intent.ACTION_SEND).setType("video/mp4"));
    }

    private static List<ActivityInfo> queryTargets(Context context, Intent intent)
    {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolved = packageManager.queryIntentActivities(intent, 0);
        Collections.sort(resolved, new ResolveInfo.DisplayNameComparator(packageManager));
        List<ActivityInfo> targets = new ArrayList<>();
        for (ResolveInfo info : resolved)
        {
            // The app's own activities are left out.
            if (info.activityInfo != null && !context.getPackageName().equals(info.activityInfo.packageName))
            {
                targets.add(info.activityInfo);
            }
        }
        return targets;
    }

    public static ShareTargetType getShareTargetType(Context context, ActivityInfo info)
    {
        if (info != null && info.packageName != null && info.packageName.startsWith("com.facebook.katana"))
        {
            return ShareTargetType.SHARE_TARGET_FACEBOOK;
        }
        return ShareTargetType.SHARE_TARGET_OTHER;
    }

    /**
     * An ACTION_SEND of an MP4 video that the receiving app may read.
     */
    public static Intent createVideoIntent(Uri video)
    {
        return new Intent(Intent.ACTION_SEND)
            .setType("video/mp4")
            .putExtra(Intent.EXTRA_STREAM, video)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * An ACTION_SEND of a link, with a subject for apps that use one.
     */
    public static Intent createLinkIntent(String subject, String link)
    {
        return new Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, link);
    }

    /**
     * The exported video of a recording, as a content URI of the app's file provider that the
     * receiving app is allowed to read. Null when the recording has no export file.
     */
    public static Uri getExportUri(Context context, long recordingId)
    {
        Recording recording = RecordingStore.getRecordingById(recordingId);
        String path = recording == null ? null : recording.getExportPath();
        if (path == null || !new File(path).exists())
        {
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".exports", new File(path));
    }

    private ShareUtils()
    {
    }
}
