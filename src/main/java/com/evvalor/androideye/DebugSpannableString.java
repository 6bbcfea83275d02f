/*
 * Colors text with the app's debug color. It can color a whole string, or a menu item's title
 * together with every item in its submenus, recursively.
 */
package com.evvalor.androideye;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import com.evvalor.apps.coachseye.free.R;

public class DebugSpannableString extends SpannableString {

    public DebugSpannableString(final String source) {
        super(source);
        // The span runs from index 0 to the source's length, so it covers the whole text, and it
        // has no span flags.
        setSpan(new ForegroundColorSpan(getDebugColor()), 0, source.length(), 0);
    }

    public static int getDebugColor() {
        Context context = AndroidEyeApplication.getInstance();
        // The color is read through the application instance, so callers need no context of their
        // own.
        return context.getResources().getColor(R.color.colorDebug);
    }

    public static void colorizeMenuItem(@Nullable MenuItem item) {
        if (item != null) {
            item.setTitle(new DebugSpannableString(item.getTitle().toString()));
            if (item.hasSubMenu()) {
                Menu subMenu = item.getSubMenu();
                for (int i = 0; i < subMenu.size(); i++) {
                    colorizeMenuItem(subMenu.getItem(i));
                }
            }
        }
    }
}
