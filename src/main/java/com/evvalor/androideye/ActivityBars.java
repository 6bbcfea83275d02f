/*
 * Static helpers that read system bar sizes, work out the screen height left for content, and set
 * action bar text. Bar heights come from the platform's dimen resources, looked up by name. The
 * API level decides which insets apply: from KitKat the window can draw under translucent bars, so
 * getTopInset returns the status bar height there, while getAvailableHeight subtracts that height
 * only below KitKat. The title and subtitle setters use an AppCompatActivity's support action bar
 * when it has one, otherwise the framework action bar, and do nothing if neither exists.
 */
package com.evvalor.androideye;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.DeviceUtils;

public class ActivityBars {

    public static int getStatusBarHeight(@NonNull Context context) {
        Resources res = context.getResources();
        // The framework's status_bar_height dimen is found by name in the android package, and its
        // size comes back in pixels for this device.
        final int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        return res.getDimensionPixelSize(resourceId);
    }

    public static int getNavigationBarOffset(@NonNull Activity activity) {
        int navBarOffset = 0;
        // Only a bar at the bottom, as DeviceUtils reports its position, can produce an offset;
        // any other position leaves it at 0.
        final int position = DeviceUtils.getNavigationBarPosition(activity.getWindowManager());
        if (position == Gravity.BOTTOM) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
                // The layout-hide-navigation UI flag means content is laid out under the bar, so
                // the bar's full height is the offset.
                if ((flags & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) > 0) {
                    navBarOffset = getNavigationBarHeight(activity);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final int flags = activity.getWindow().getAttributes().flags;
                // A translucent navigation window flag also puts content under the bar. Both
                // checks assign the same height, so either flag alone is enough.
                if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) > 0) {
                    navBarOffset = getNavigationBarHeight(activity);
                }
            }
        }

        return navBarOffset;
    }

    public static int getNavigationBarHeight(@NonNull Context context) {
        Resources res = context.getResources();
        int navigationBarHeight = 0;
        final int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen does not exist, and then the height stays 0
        // instead of being read from an invalid id.
        if (resourceId > 0) {
            navigationBarHeight = res.getDimensionPixelSize(resourceId);
        }

        return navigationBarHeight;
    }

    public static void setSubtitle(@NonNull Activity activity, String text) {
        // The AppCompat branch comes first because such an activity's visible bar is the support
        // one; the framework getActionBar is tried only otherwise.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setSubtitle(text);
        }
        else if (activity.getActionBar() != null) {
            activity.getActionBar().setSubtitle(text);
        }
    }

    public static void setSubtitle(@NonNull Activity activity, int resId, Object... args) {
        // Formats the string resource with args, then delegates to the String overload.
        setSubtitle(activity, activity.getString(resId, args));
    }

    public static void setTitle(@NonNull Activity activity, String text) {
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(text);
        }
        else if (activity.getActionBar() != null) {
            activity.getActionBar().setTitle(text);
        }
    }

    public static void setTitle(@NonNull Activity activity, int resId) {
        setTitle(activity, activity.getString(resId));
    }

    public static int getAvailableHeight(@NonNull Activity activity, View... footers) {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final Point screenSize = new Point();
        display.getSize(screenSize);
        int height = screenSize.y;
        DebugLogger.logDebugIfEnabled(ActivityBars.class, "Screen Height: %d", height);
        // Each non-null footer reduces the height. A footer that has already been laid out gives
        // its real height; otherwise it is measured first.
        for (View footer : footers) {
            if (footer != null) {
                int footerHeight = 0;
                if (footer.getWidth() > 0 && footer.getHeight() > 0) {
                    footerHeight = footer.getHeight();
                }
                else {
                    // Measure the footer so we can get the height
                    footer.measure(View.MeasureSpec.makeMeasureSpec(screenSize.x, View.MeasureSpec.EXACTLY),
                                   View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    // The width spec fixes the footer to the screen width and leaves its height
                    // unconstrained, so the measured height is what the footer asks for. For
                    // example, a 1920 px screen with one 144 px footer leaves 1776.
                    footerHeight = footer.getMeasuredHeight();
                    DebugLogger.logDebugIfEnabled(ActivityBars.class, "Footer Height: %d", footerHeight);
                }

                height -= footerHeight;
            }
        }

        // Below KitKat the window cannot extend under the status bar, so that bar's height is also
        // removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // status bar height
            height -= getStatusBarHeight(activity);
        }

        return height;
    }

    public static boolean enableTranslucentStatus(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets content draw behind the status bar; a false result means the flag could not be
            // set, which happens below KitKat.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return true;
        }
        return false;
    }

    public static int getTopInset(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Matches the API levels where enableTranslucentStatus can succeed; earlier versions
            // report no inset.
            return getStatusBarHeight(activity);
        }
        return 0;
    }
}
