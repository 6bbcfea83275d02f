/*
 * Base holder for gallery message rows that finds a label and an action button in the row view and
 * sends button clicks to the subclass's onClick.
 */
package com.evvalor.androideye.gallery;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;

public abstract class BaseGalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final TextView label;
    public final Button actionButton;

    public BaseGalleryViewHolder(View itemView) {
        super(itemView);
        label = (TextView) ViewUtils2.findChildView(itemView, R.id.label);
        actionButton = (Button) ViewUtils2.findChildView(itemView, R.id.action);

        // Only the button gets this listener, so taps on the rest of the row do nothing here.
        actionButton.setOnClickListener(this);
    }

}
