/*
 * Opens the drawer activity on its settings tab and taps preference rows to check that choices
 * made there reach the rest of the app. Switching on the camera2 setting flips its stored flag.
 * Picking the first cloud server choice stores Local and makes the user endpoint URL point at
 * 127.0.0.1. Before the activity is built, the camera test registers a camera reporting full
 * hardware support. tapRow is shared by both tests and idles the main looper after each click, so
 * the preference's handlers and any dialog have run before the checks.
 */
package com.evvalor.androideye.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.drawer.DrawerActivity;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.apps.coachseye.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Searches only the rows the RecyclerView has laid out, since rows off screen have no child
     * view; clicks the first row whose title matches, idles, and returns false when none matches.
     */
    private static boolean tapRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(android.R.id.title);
            // Rows with no android.R.id.title view are skipped by the null check.
            if (text != null && title.equals(text.getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    @Test
    public void theNewCameraSwitchedOnInSettingsIsWhatTheCameraReads() {
        Application app = RuntimeEnvironment.getApplication();
        // A camera with full camera2 support, so that the settings offer the new camera.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(characteristics))
            .set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        // Camera 0 is added to the camera manager shadow before the activity is built.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);

        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class,
            DrawerActivity.createTabIntent(app, app.getString(R.string.drawer_settings))).setup().get();
        // Idles so the settings tab and its preference list are attached before the title and rows
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        // The flag starts off, so a true read after the tap can only come from the tap.
        assertFalse(PreferenceKeys.GeneralKeys.CAMERA2_ENABLED.loadValue());
        assertTrue(tapRow(list, app.getString(R.string.enable_camera2_setting_name)));
        assertTrue(PreferenceKeys.GeneralKeys.CAMERA2_ENABLED.loadValue());
    }

    @Test
    public void theCloudServerChosenInSettingsIsWhereTheAppConnects() {
        Application app = RuntimeEnvironment.getApplication();
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class,
            DrawerActivity.createTabIntent(app, app.getString(R.string.drawer_settings))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tapRow(activity.findViewById(R.id.recycler_view), app.getString(R.string.preference_cloud_server)));

        // The server preference opens an appcompat AlertDialog list; clicking position 0 picks its
        // first entry, which the next assertion expects to be Local.
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Local", PreferenceKeys.ServerKeys.CLOUD_SERVER.loadValue());
        // The built user endpoint must begin with the local address and a port, so the stored
        // choice has to reach URL building.
        assertTrue(CoachsEyeServerInfo.buildUrl(CoachsEyeServerInfo.EndpointType.USER).startsWith("http://127.0.0.1:"));
    }
}
