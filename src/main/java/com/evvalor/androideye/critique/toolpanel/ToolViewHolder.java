/*
 * Holds one tool button and its selection indicator, and binds them from a mode id, a color and a
 * selected flag. The mode id is turned into an icon through TOOL_ICONS, and the color tints that
 * icon. bind also routes clicks to the AnalyzeActivity: a tap on the selected tool goes to
 * onSelectedToolClicked, and a tap on any other tool goes to selectTool. ToolPanelAdapter and both
 * ToolSetupFragment lists use this holder; the color list uses only its button.
 */
package com.evvalor.androideye.critique.toolpanel;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.evvalor.androideye.critique.AnalyzeActivity;
import com.evvalor.androideye.critique.ToolConfig;
import com.evvalor.androideye.graphics.ColorSwatchDrawable;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;

import java.util.LinkedHashMap;
import java.util.Map;

public class ToolViewHolder extends RecyclerView.ViewHolder {
    public final ImageButton button;
    public final ImageView selectionIndicator;

    /**
     * Any mode an adapter shows needs an entry here or setMode fails; -1 is the pan entry, and
     * LinkedHashMap keeps insertion order.
     */
    public final static Map<Integer, Integer> TOOL_ICONS = new LinkedHashMap<Integer, Integer>() {{
        put(4, R.drawable.ic_tool_rectangle_48dp);
        put(1, R.drawable.ic_tool_circle_48dp);
        put(2, R.drawable.ic_tool_line_48dp);
        put(5, R.drawable.ic_tool_arrow_48dp);
        put(0, R.drawable.ic_tool_freehand_48dp);
        put(1000, R.drawable.ic_tool_timer_48dp);
        put(1001, R.drawable.ic_tool_spotlight_48dp);
        put(8, R.drawable.ic_tool_angle_48dp);
        put(9, R.drawable.pointer_spot_touch);
        put(11, android.R.drawable.ic_menu_sort_alphabetically);
        put(1002, R.drawable.ic_timeline_black_36dp);
        put(-1, R.drawable.ic_pan_tool_black_24dp); // Pan, no drawing tool selected.
    }};

    public ToolViewHolder(@NonNull View view) {
        super(view);
        button = (ImageButton) ViewUtils2.findRequiredChild(view, com.facebook.R.id.button);
        selectionIndicator = (ImageView) ViewUtils2.findRequiredChild(view, R.id.selectionIndicator);
    }

    public void bind(final AnalyzeActivity activity, final ToolConfig config, final boolean isSelected) {
        bindMode(config.getMode(), config.getColor(), isSelected);
        // The listener is chosen when the row is bound, so the adapter must rebind after the
        // selection changes for the right action to run.
        if(isSelected)
            button.setOnClickListener(v -> onToolClick(activity, config, v));
        else
            button.setOnClickListener(v -> onUnselectedToolClick(activity, config, v));
    }

    private static void onToolClick(AnalyzeActivity activity, ToolConfig config, View v) {
        activity.onSelectedToolClicked(config, v);
    }

    private static void onUnselectedToolClick(AnalyzeActivity activity, ToolConfig config, View v) {
        activity.selectTool(config.getId());
    }

    public void bindMode(int mode, int color, boolean isSelected) {
        setMode(mode);
        setColor(color);
        itemView.setActivated(isSelected);
        // Clearing the indicator when unselected matters because holders are recycled; a reused
        // view would otherwise keep an old swatch.
        selectionIndicator.setImageDrawable(isSelected ? new ColorSwatchDrawable(color) : null);
    }

    public void setMode(int mode) {
        Integer iconId = TOOL_ICONS.get(mode);
        // Throws NullPointerException naming the mode when the id has no icon.
        Preconditions.checkNotNull(iconId, "Couldn't find drawable for mode: " + mode);
        button.setImageResource(iconId);
    }

    public void setColor(int color) {
        button.setColorFilter(color);
    }
}
