/*
 * A list entry with a label, an icon resource and display text. A click records a selection event
 * named by the label. Subclasses override onClick to add navigation.
 */
package com.evvalor.androideye.resources;

import android.view.View;

import com.google.common.base.Strings;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.utilities.analytics.Analytics;

/**
 * A clickable item in a resource list
 */
public class DrawerItem implements View.OnClickListener {
    public final String label;
    public final int iconResId;
    public final String description;

    public DrawerItem(String label, int iconResId, String description) {
        this.label = label;
        this.iconResId = iconResId;
        this.description = description;
    }

    @Override
    public void onClick(View view) {
        // A null or empty label skips the analytics event, so the click does nothing at this
        // level.
        if (!Strings.isNullOrEmpty(label)) {
            Analytics.track(Events.RESOURCE_SELECTED, "Resouce Name", label);
        }
    }

    @Override
    public String toString() {
        // ArrayAdapter puts each item's toString into the row's text view, so the description is
        // the text the list shows.
        return description;
    }
}
