/*
 * Binds DrawerItems to rows of the resource list layout. Each row shows the item's icon, if it has
 * one, and its description in a fixed typeface. Each row also uses the item as its click listener,
 * so clicks are handled by the item and not by the list.
 */
package com.evvalor.androideye.resources;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvalor.androideye.CustomTypeface;
import com.evvalor.apps.coachseye.free.R;

import java.util.List;

public class DrawerItemAdapter extends ArrayAdapter<DrawerItem> {
    public DrawerItemAdapter(Context context, List<DrawerItem> items) {
        super(context, R.layout.resource_list_item,
              R.id.textView, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or recycles the row and fills R.id.textView with the item's
        // toString, which is its description.
        final View returnView = super.getView(position, convertView, parent);
        final ImageView glyphView = (ImageView) returnView.findViewById(R.id.drawer_item_glyph);
        final TextView textView = (TextView) returnView.findViewById(R.id.textView);

        final DrawerItem item = getItem(position);
        // An icon id of 0 means no icon. Visibility is set in both branches because a recycled row
        // may still hold the state of the item it showed before.
        if (item.iconResId != 0) {
            glyphView.setVisibility(View.VISIBLE);
            glyphView.setImageResource(item.iconResId);
        } else {
            glyphView.setVisibility(View.GONE);
        }

        textView.setTypeface(CustomTypeface.ROBOTO_MEDIUM.getTypeface(getContext()));
        // The listener is set on the whole row, so a click anywhere on it runs that item's
        // onClick.
        returnView.setOnClickListener(getItem(position));

        return returnView;
    }
}
