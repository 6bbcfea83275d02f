/*
 * Drives the drawer activity through Robolectric the way a user would. launch checks that the
 * launcher intent resolves to the drawer activity, then builds it through its full lifecycle.
 * openScreen and tapRow find an entry by its visible text, click it, and idle the main looper so
 * posted work finishes before the test reads the action bar. The tests check titles and subtitles
 * after navigation, a licence text filled in off the main thread, and the intent started for
 * reviewing purchases.
 */
package com.evvalor.androideye.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.MissionControl;
import com.evvalor.apps.coachseye.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    /**
     * Resolving the launcher entry first makes the test fail if the manifest's launcher points at
     * another activity; get(0) throws IndexOutOfBoundsException if the package declares no
     * launcher activity at all.
     */
    private DrawerActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(DrawerActivity.class.getName(), launchers.get(0).activityInfo.name);
        // setup() runs create, start, postCreate, resume and visible, so the drawer and its first
        // screen exist when this returns.
        return Robolectric.buildActivity(DrawerActivity.class, main).setup().get();
    }

    /** Picks the screen from the drawer, as the user does. */
    private static void openScreen(DrawerActivity activity, String title) {
        ListView drawer = activity.findViewById(R.id.drawer_list);
        // Items are matched with equals on the adapter's item objects, so the drawer adapter must
        // hold the title strings themselves; for example "Support" matches the last item.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (title.equals(drawer.getAdapter().getItem(i))) {
                // No row view is passed; the position doubles as the item id.
                drawer.performItemClick(null, i, i);
                // Idling runs the work the click posted, such as a screen change, before the
                // caller reads the title.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no screen " + title);
    }

    private static void tapRow(DrawerActivity activity, String text) {
        ListView list = activity.findViewById(android.R.id.list);
        // Only rows currently laid out as children are searched, so a row scrolled out of view is
        // reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row must contain a TextView with the id textView, or the lookup throws a
            // NullPointerException.
            if (text.equals(((TextView) row.findViewById(R.id.textView)).getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void launcherShowsTheMainScreenInTheApplication() {
        DrawerActivity activity = launch();
        assertTrue(activity.getApplication() instanceof AndroidEyeApplication);
        // The running application must be the same object the static getInstance hands out.
        assertEquals(activity.getApplication(), AndroidEyeApplication.getInstance());
        assertEquals("Local videos", activity.getSupportActionBar().getTitle());
        ListView drawer = activity.findViewById(R.id.drawer_list);
        assertEquals("Local videos", drawer.getAdapter().getItem(0));
        // The drawer's first and last entries pin the order of the screen list.
        assertEquals("Support", drawer.getAdapter().getItem(drawer.getAdapter().getCount() - 1));
        openScreen(activity, "Support");
        assertEquals("Support", activity.getSupportActionBar().getTitle());
        // The support screen puts back its title as it leaves; the shown screen's title wins.
        openScreen(activity, "Local videos");
        assertEquals("Local videos", activity.getSupportActionBar().getTitle());
        assertTrue(activity.isActive());
    }

    @Test
    public void supportScreenOpensAcknowledgementsAndALicenceText() throws InterruptedException {
        DrawerActivity activity = launch();
        openScreen(activity, "Support");
        tapRow(activity, "Acknowledgements");
        assertEquals("Acknowledgements", activity.getSupportActionBar().getTitle());

        tapRow(activity, "Google Guava Library");
        assertEquals("Google Guava Library", activity.getSupportActionBar().getSubtitle());
        TextView licence = activity.findViewById(R.id.textView);
        // The text is read on a background thread.
        for (int i = 0; i < 100 && licence.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(licence.getText().toString().contains("Apache License"));

        // Back pops the licence screen, so the title returns to the acknowledgements list.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Acknowledgements", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void reviewPurchasesAsksForTheAccountTab() {
        DrawerActivity activity = launch();
        openScreen(activity, "Support");
        tapRow(activity, "Review purchases");
        // The shadow records each intent passed to startActivity; a null here means no activity
        // was started and the next line throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.evvalor.androideye.startTab.account", next.getAction());
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
    }
}
