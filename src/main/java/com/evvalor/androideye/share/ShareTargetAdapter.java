/*
 * Lists share-target activities for a picker. Each row uses the platform's activity_list_item
 * layout and is filled with the activity's label and icon, as the package manager loads them.
 */
package com.evvalor.androideye.share;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows share targets as each app's icon and the name of its share activity.
 */
public class ShareTargetAdapter extends ArrayAdapter<ActivityInfo>
{
    private final PackageManager packageManager;

    public ShareTargetAdapter(Context context)
    {
        // The text1 id is also passed to the base adapter, but getView fills every row itself.
        super(context, android.R.layout.activity_list_item, android.R.id.text1);
        packageManager = context.getPackageManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as it is. Both its label and its icon are set again on every
        // call, so nothing from the previous item is left.
        View view = convertView != null
                    ? convertView
                    : LayoutInflater.from(getContext()).inflate(android.R.layout.activity_list_item, parent, false);
        ActivityInfo info = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(info.loadLabel(packageManager));
        ((ImageView) view.findViewById(android.R.id.icon)).setImageDrawable(info.loadIcon(packageManager));
        return view;
    }
}
