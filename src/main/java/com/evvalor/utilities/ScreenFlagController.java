/*
 * Applies a bit set of flags to one Activity: one bit keeps the screen on through the window flag,
 * and the lock bits pin the requested orientation to the current one, to portrait or to landscape.
 * Each change goes through setFlags, which rewrites both window state and requested orientation
 * from the whole set; with no lock bit, the orientation captured at construction is restored.
 */
package com.evvalor.utilities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

// Controls the screen orientation and keep-awake state of an Activity through flags.
public class ScreenFlagController {

    public static int FLAG_LOCK_ORIENTATION = 1; // Lock to the current orientation
    public static int FLAG_KEEP_SCREEN_AWAKE = 2; // Keep the screen on
    public static int FLAG_LOCK_PORTRAIT = 4;
    public static int FLAG_LOCK_LANDSCAPE = 8;
    public static int FLAG_DEFAULT; // = 0, no flags

    private Activity activity;
    private int flags;
    private int originalOrientation;

    public ScreenFlagController(final Activity activity, final int flags) {
        this.activity = activity;
        // Captured before the first setFlags call, so it is the activity's own setting rather than
        // one this class imposed.
        originalOrientation = activity.getRequestedOrientation();
        setFlags(flags);
    }

    public void reapplyFlags() {
        // Passes FLAG_DEFAULT, which starts as 0; with no bit set, keep-awake is cleared and
        // originalOrientation is restored.
        setFlags(FLAG_DEFAULT);
    }

    // Determine if screen is in (reverse)landscape or (reverse)portrait
    private int computeTargetOrientation() {
        int screenOrientation;
        final Display display = activity.getWindowManager().getDefaultDisplay();

        final int rotation = display.getRotation();
        final int orientation = activity.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait with rotation 90 or 180 counts as upside down; 0 or 270 as normal portrait.
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            else {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        else {
            if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
                // In landscape, rotation 180 or 270 picks reverse landscape on phones and 0 or 90
                // picks landscape; when DeviceUtils.isTablet() is true the two choices swap.
                screenOrientation = DeviceUtils.isTablet()
                                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
            else {
                screenOrientation = DeviceUtils.isTablet()
                                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }

        return screenOrientation;
    }

    public void addFlags(final int flagsToAdd) {
        setFlags(flags | flagsToAdd);
    }

    public void removeFlags(final int flagsToRemove) {
        // Example: flags 3 with removeFlags(1) gives 3 & ~1 = 2, leaving only keep-awake.
        setFlags(flags & (~flagsToRemove));
    }

    public void setFlags(final int flags) {
        DebugLogger.logDebugIfEnabled(this, "setFlags: %s", describeFlags(flags));
        // Stored before the checks below because hasFlag reads this field, not the argument.
        this.flags = flags;

        if (hasFlag(FLAG_KEEP_SCREEN_AWAKE)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Lock bits are checked in this order, so flags 5 (lock orientation plus lock portrait)
        // locks the current orientation and ignores portrait.
        if (hasFlag(FLAG_LOCK_ORIENTATION)) {
            activity.setRequestedOrientation(computeTargetOrientation());
        }
        else if (hasFlag(FLAG_LOCK_PORTRAIT)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if (hasFlag(FLAG_LOCK_LANDSCAPE)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            activity.setRequestedOrientation(originalOrientation);
        }
    }

    private boolean hasFlag(final int flag) {
        return (flags & flag) == flag;
    }

    private String describeFlags(final int flags) {
        final List<String> flagString = new ArrayList<String>();
        // Names come in a fixed order, e.g. flags 3 gives
        // FLAG_LOCK_ORIENTATION|FLAG_KEEP_SCREEN_AWAKE.
        if ((FLAG_LOCK_ORIENTATION & flags) > 0) {
            flagString.add("FLAG_LOCK_ORIENTATION");
        }
        if ((FLAG_LOCK_PORTRAIT & flags) > 0) {
            flagString.add("FLAG_LOCK_PORTRAIT");
        }
        if ((flags & FLAG_KEEP_SCREEN_AWAKE) > 0) {
            flagString.add("FLAG_KEEP_SCREEN_AWAKE");
        }
        if (flagString.size() == 0) {
            return "FLAG_NONE";
        }
        return TextUtils.join("|", flagString);
    }
}
