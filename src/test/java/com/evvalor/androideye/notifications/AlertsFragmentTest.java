package com.evvalor.androideye.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.data.Alert;
import com.evvalor.androideye.data.PushAlert;
import com.evvalor.androideye.drawer.DrawerActivity;
import com.evvalor.apps.coachseye.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertsFragmentTest {

    /** The alerts load on a background thread. */
    private static RecyclerView waitForRows(DrawerActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < 100 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(android.R.id.list);
        }
        return list;
    }

    @Test
    public void anAlertSavedThroughTheProviderShowsAndOpensTheGallery() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PushAlert alert = new PushAlert();
        alert.alertType = Alert.Type.open;
        alert.alertText = "Your videos are ready";
        alert.deliveryTime = System.currentTimeMillis();
        alert.intentAction = "gallery";
        assertNotNull(alert.save(app));

        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class,
            DrawerActivity.createTabIntent(app, app.getString(R.string.drawer_notifications))).setup().get();
        RecyclerView list = waitForRows(activity);
        assertEquals(1, list.getAdapter().getItemCount());

        View row = list.getChildAt(0);
        assertEquals("Your videos are ready", ((TextView) row.findViewById(R.id.title)).getText().toString());
        Button view = row.findViewById(R.id.action);
        assertEquals("View", view.getText().toString());

        view.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.myvideos_device_tab), next.getStringExtra("com.evvalor.androideye.tab"));
    }
}
