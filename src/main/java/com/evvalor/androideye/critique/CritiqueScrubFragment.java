/*
 * Inflates the one-wheel scrub layout and adds its single progress bar and scrub wheel to the
 * lists inherited from ScrubWheelFragment, then styles the view flat. Because the layout is
 * inflated with a null root, its root layout attributes get no parent to apply to.
 */
package com.evvalor.androideye.critique;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.widget.ScrubWheel;
import com.evvalor.widget.VideoProgressBar;

public class CritiqueScrubFragment extends ScrubWheelFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.scrub_wheel_layout_single, null);

        VideoProgressBar progressBar = (VideoProgressBar)view.findViewById(R.id.playbackProgress);
        progressBars.add(progressBar);

        ScrubWheel scrubWheel = (ScrubWheel)view.findViewById(R.id.scrubWheel);
        scrubWheels.add(scrubWheel);

        applyFlatStyle(view);
        return view;
    }
}
