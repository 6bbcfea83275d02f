package com.evvalor.utilities;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen units that convert to pixels for the context's display.
 */
public enum ScaleUnit {
    DP(TypedValue.COMPLEX_UNIT_DIP),
    SP(TypedValue.COMPLEX_UNIT_SP);

    private final int unit;

    ScaleUnit(int unit) {
        this.unit = unit;
    }

    public int toPixels(Context context, float value) {
        return (int) TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }
}
