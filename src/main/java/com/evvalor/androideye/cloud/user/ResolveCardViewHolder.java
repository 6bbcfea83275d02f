/*
 * Holds the views of a resolve card, found once by id under the given card view, so callers can
 * set the title, used and limit text and wire the action button without repeated lookups.
 */
package com.evvalor.androideye.cloud.user;

import android.view.View;
import android.widget.TextView;

import com.evvalor.utilities.ViewUtils2;
import com.evvalor.widget.CardViewActionButton;

public class ResolveCardViewHolder {
    public final View view;
    public final TextView titleView;
    public final TextView usedView;
    public final TextView limitView;
    public final CardViewActionButton resolveAction;

    /**
     * The given view is the root for all four lookups.
     */
    public ResolveCardViewHolder(View view) {
        this.view = view;
        this.titleView = (TextView) ViewUtils2.findChildView(view, com.evvalor.apps.coachseye.free.R.id.title);
        this.usedView = (TextView) ViewUtils2.findChildView(view, com.evvalor.apps.coachseye.free.R.id.used);
        this.limitView = (TextView) ViewUtils2.findChildView(view, com.evvalor.apps.coachseye.free.R.id.limit);
        this.resolveAction = (CardViewActionButton) ViewUtils2.findChildView(view, com.evvalor.apps.coachseye.free.R.id.resolveAction);
    }
}
