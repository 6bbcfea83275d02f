/*
 * Exercises the trim screen's in and out markers and its save. The first test seeks the scrubber
 * and sets markers. It shows that an out marker at or before the in marker clears the in marker,
 * and that the save item is visible only when both are set. markedClip builds a screen on an empty
 * file with 0:01 to 0:03 marked, and both save tests use it under the device console's MP4
 * shadows. One saves and expects the details screen for a non-empty clip. The other cancels the
 * progress dialog before the copy can run and expects no new recording and no started screen.
 */
package com.evvalor.androideye.trim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.details.DetailActivity;
import com.evvalor.androideye.host.DeviceConsole;
import com.evvalor.apps.coachseye.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class TrimActivityTest {

    /**
     * Reads a marker label as a string; a cleared marker reads as the empty string.
     */
    private static String text(TrimActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Has the activity fill a fresh menu and reports whether the go item is visible, which is how
     * this test reads whether saving is allowed.
     */
    private static boolean canSave(TrimActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.go).isVisible();
    }

    @Test
    public void markersKeepInBeforeOutAndSavingNeedsBoth() {
        // This test only moves markers and never saves, so nothing is created at this path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimActivity.class)
            .setDataAndType(Uri.fromFile(new File("/sdcard/serve.mp4")), "video/mp4");
        TrimActivity activity = Robolectric.buildActivity(TrimActivity.class, intent).setup().get();

        // seekTo takes milliseconds, so 5000 shows as 0:05.
        activity.getScrubber().seekTo(5000);
        activity.onClickIn(null);
        assertEquals("0:05", text(activity, R.id.textViewIn));
        // Only the in marker is set, so the go item stays hidden.
        assertFalse(canSave(activity));

        // An out marker at or before the in marker clears the in marker.
        activity.getScrubber().seekTo(3000);
        activity.onClickOut(null);
        assertEquals("", text(activity, R.id.textViewIn));
        assertEquals("0:03", text(activity, R.id.textViewOut));

        // In at 0:01 now comes before out at 0:03, so both markers stand and the go item shows.
        activity.getScrubber().seekTo(1000);
        activity.onClickIn(null);
        assertEquals("0:01", text(activity, R.id.textViewIn));
        assertTrue(canSave(activity));
    }

    /** A trim screen on a new video, with 0:01 to 0:03 marked. */
    private static TrimActivity markedClip() throws Exception {
        // Unlike the first test, the video here is a real, empty file in the app's files
        // directory.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "serve.mp4");
        new FileOutputStream(video).close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimActivity.class)
            .setDataAndType(Uri.fromFile(video), "video/mp4");
        TrimActivity activity = Robolectric.buildActivity(TrimActivity.class, intent).setup().get();
        activity.getScrubber().seekTo(1000);
        activity.onClickIn(null);
        activity.getScrubber().seekTo(3000);
        activity.onClickOut(null);
        return activity;
    }

    @Test
    @Config(shadows = {DeviceConsole.Mp4Retriever.class, DeviceConsole.Mp4Extractor.class})
    public void savingMakesTheMarkedClipAndOpensItsDetails() throws Exception {
        TrimActivity activity = markedClip();

        activity.onClickGo(null);
        // The copy runs ahead of the screen, which takes its progress later.
        Thread.sleep(1000);
        // Waits until the activity has recorded a started screen, then reads that intent.
        LocalCloud.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), details.getComponent().getClassName());
        // The saved recording's file must hold bytes, so an empty output fails the test.
        assertTrue(new File(RecordingIntents.getRecordingContainer(details).getRecording().getFilePath()).length() > 0);
    }

    @Test
    @Config(shadows = {DeviceConsole.Mp4Retriever.class, DeviceConsole.Mp4Extractor.class})
    public void cancellingTheSaveKeepsNoClipAndOpensNoDetails() throws Exception {
        TrimActivity activity = markedClip();
        // Counts recordings before the save, so a kept clip would show up as one more.
        int recordings = RecordingStore.getAllContainers().size();

        // The copy waits until the cancel is taken, so it cannot finish first and rightly be kept.
        TestScheduler io = new TestScheduler();
        // Every request for the io scheduler gets the test scheduler, so the copy stays queued
        // until triggerActions.
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        try {
            activity.onClickGo(null);
            // The dialog is cancelled and the main thread idled before the queued copy runs, then
            // idled again so anything the copy posts is handled before the checks.
            ShadowDialog.getLatestDialog().cancel();
            LocalCloud.idle();
            io.triggerActions();
            LocalCloud.idle();
        } finally {
            // Reset in finally, so the hook cannot reach later tests even when a step throws.
            RxJavaHooks.reset();
        }

        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(recordings, RecordingStore.getAllContainers().size());
    }
}
