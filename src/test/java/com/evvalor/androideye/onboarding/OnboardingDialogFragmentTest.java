/*
 * Drives an onboarding dialog built with two steps through its pages. Each Next tap shows the
 * following step's text, and the button reads Done on the last step. Tapping Done removes the
 * dialog from the activity's fragment manager. The main looper is idled after showing the dialog
 * and after the final tap, so that the fragment transactions have run before the fragment is
 * looked up.
 */
package com.evvalor.androideye.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.evvalor.androideye.drawer.DrawerActivity;
import com.evvalor.apps.coachseye.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingDialogFragmentTest {

    @Test
    public void stepsThroughThePagesAndClosesOnTheLast() {
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        new OnboardingDialogFragment.Builder()
            .addStep(R.string.drawer_settings, R.drawable.app_icon)
            .addStep(R.string.drawer_diagnostics, R.drawable.dpi_tester)
            .build()
            .show(activity.getSupportFragmentManager(), "onboarding");
        // show commits a fragment transaction rather than adding the dialog at once, so its view
        // can only be found after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        OnboardingDialogFragment dialog =
            (OnboardingDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("onboarding");
        TextView text = dialog.getView().findViewById(R.id.onboardingText);
        Button next = dialog.getView().findViewById(R.id.onboardingNext);
        assertEquals("Settings", text.getText().toString());
        assertEquals("Next", next.getText().toString());

        // Page changes are checked without idling, so the text and button label must update during
        // the click itself.
        next.performClick();
        assertEquals("Diagnostics", text.getText().toString());
        assertEquals("Done", next.getText().toString());

        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("onboarding"));
    }
}
