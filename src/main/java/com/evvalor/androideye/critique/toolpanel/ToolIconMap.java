/*
 * Builds a fixed lookup from integer tool type ids to drawable resource ids, filled once in the
 * constructor; because it is a LinkedHashMap, iteration follows insertion order, from id 4 first
 * to id -1 last.
 */
package com.evvalor.androideye.critique.toolpanel;

import com.evvalor.apps.coachseye.free.R;

import java.util.LinkedHashMap;

/**
 * Maps tool type ids to their icon drawables.
 */
final class ToolIconMap extends LinkedHashMap<Integer, Integer> {

    ToolIconMap() {
        put(4, R.drawable.ic_tool_rectangle_48dp);
        put(1, R.drawable.ic_tool_circle_48dp);
        put(2, R.drawable.ic_tool_line_48dp);
        put(5, R.drawable.ic_tool_arrow_48dp);
        put(0, R.drawable.ic_tool_freehand_48dp);
        put(1000, R.drawable.ic_tool_timer_48dp);
        put(1001, R.drawable.ic_tool_spotlight_48dp);
        put(8, R.drawable.ic_tool_angle_48dp);
        put(9, R.drawable.pointer_spot_touch);
        // Id 11 uses a drawable from the Android platform rather than from the app's own
        // resources.
        put(11, android.R.drawable.ic_menu_sort_alphabetically);
        put(1002, R.drawable.ic_timeline_black_36dp);
        put(-1, R.drawable.ic_pan_tool_black_24dp);
    }
}
