/*
 * Base fragment whose subclasses fill the scrub wheel and progress bar lists from their layouts.
 * It gives those views a shared background and optional flat styling.
 */
package com.evvalor.androideye.critique;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.widget.ScrubWheel;
import com.evvalor.widget.VideoProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ScrubWheelFragment extends Fragment {

    /**
     * Subclasses add to these lists in onCreateView; the getters return read-only views that still
     * show later additions.
     */
    protected final ArrayList<ScrubWheel> scrubWheels = new ArrayList<>();
    protected final ArrayList<VideoProgressBar> progressBars = new ArrayList<>();

    public List<ScrubWheel> getScrubWheels() {
        return Collections.unmodifiableList(scrubWheels);
    }

    public List<VideoProgressBar> getProgressBars() {
        return Collections.unmodifiableList(progressBars);
    }

    /**
     * Apply the background and, if enabled, the settings for the flat style.
     */
    protected void applyFlatStyle(View view) {
        // 0x80000000 is black at half alpha in ARGB.
        view.findViewById(R.id.scrubWheelBackground).setBackgroundColor(0x80000000);

        // Apply styling applicable to the "flat" scrub wheel style.
        if (PreferenceKeys.ScrubwheelKeys.FLAT_SCRUBWHEEL.loadValue()) {
            for (ScrubWheel scrubWheel : getScrubWheels()) {
                scrubWheel.setVisualStyle(ScrubWheel.VisualStyle.Flat);

                // The cast requires the wheel's parent to use margin layout params, and setting
                // them back applies the zero margins.
                ViewGroup.MarginLayoutParams scrubLayout = (ViewGroup.MarginLayoutParams) scrubWheel.getLayoutParams();
                scrubLayout.setMargins(0, 0, 0, 0);

                scrubWheel.setLayoutParams(scrubLayout);
                scrubWheel.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
