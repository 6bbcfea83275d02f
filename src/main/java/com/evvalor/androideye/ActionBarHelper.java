package com.evvalor.androideye;

import androidx.appcompat.app.ActionBar;

/**
 * Remembers the action bar's title and subtitle when it is made, so that a screen that changes
 * them can put them back when it stops.
 */
public class ActionBarHelper {
    private final ActionBar actionBar;
    private final CharSequence title;
    private final CharSequence subtitle;

    public ActionBarHelper(ActionBar actionBar) {
        this.actionBar = actionBar;
        this.title = actionBar.getTitle();
        this.subtitle = actionBar.getSubtitle();
    }

    public void restore() {
        actionBar.setTitle(title);
        actionBar.setSubtitle(subtitle);
    }
}
