/*
 * Shown instead of the search screen to users who are not signed in. It fills in the requirements
 * text, logs that it was displayed each time its view is created, and opens SupportedGoProsDialog
 * when the supported-devices button is tapped.
 */
package com.evvalor.androideye.gopro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evvalor.androideye.analytics.Events;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;

public class GoProRequirementsFragment extends Fragment implements View.OnClickListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.gopro_requirements_fragment, container, false);
        // The requirements text is set at runtime from the string resource rather than left to the
        // layout.
        ViewUtils2.setChildText(v, R.id.connect_gopro_requirements, getString(R.string.connect_gopro_requirements));
        ViewUtils2.setChildOnClickListener(v, R.id.supportedDevicesButton, this);

        Analytics.track(Events.GoPro.REQUIREMENTS_DISPLAYED);

        return v;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.supportedDevicesButton)
        {
            SupportedGoProsDialog dialog = new SupportedGoProsDialog();
            dialog.show(getFragmentManager(), null);
        }
    }
}
