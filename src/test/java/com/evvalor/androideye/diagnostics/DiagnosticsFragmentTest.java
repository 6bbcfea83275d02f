/*
 * Drives the diagnostics tab of DrawerActivity under Robolectric. It generates sample recordings
 * from an existing one, imports a pro content zip through the content picker, and sends logs that
 * are too long for a message. Work done off the main thread is awaited by polling up to 100 times
 * with 50 ms sleeps, idling the main looper between polls so that posted results run. Each test
 * then asserts on RecordingStore contents or on the intent that was sent.
 */
package com.evvalor.androideye.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.drawer.DrawerActivity;
import com.evvalor.utilities.StreamUtils;
import com.evvalor.apps.coachseye.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsFragmentTest {

    /**
     * Writes three bytes, replacing anything already at the path.
     */
    private static void write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    /**
     * Counts registered recordings whose path ends in .eye, the extension the test's source video
     * uses.
     */
    private static int countFootage() {
        int count = 0;
        for (RecordingContainer container : RecordingStore.getAllContainers()) {
            if (container.getRecording().getPath().endsWith(".eye")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void sampleRecordingsAreGeneratedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A test kit, and one recording (video, thumbnail and audio) for the samples to copy.
        new File(FileUtilities.TestKit.getPath()).mkdirs();
        // The thumbnail and audio share the base name source with the video.
        File footage = FileUtilities.Directories.getRecordingsDirectory();
        write(new File(footage, "source.eye"));
        write(new File(footage, "source.jpg"));
        write(new File(footage, "source.m4a"));

        // The intent opens the drawer on the tab titled with the diagnostics string.
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class,
            DrawerActivity.createTabIntent(app, app.getString(R.string.drawer_diagnostics))).setup().get();
        // The new database takes in what the storage holds first.
        for (int i = 0; i < 100 && LocalVideosDatabaseHelper.isPopulateNeeded(app); i++) {
            // Waits up to 100 × 50 ms = 5 s for the populate step, so that the baseline count
            // below already includes source.eye.
            Thread.sleep(50);
        }
        int before = countFootage();
        // Idling runs the posted UI work that fills in the form fields.
        shadowOf(Looper.getMainLooper()).idle();
        EditText numberOfFootage = activity.findViewById(R.id.numberOfFootage);
        // The footage field starts at 10; it is set to 2, with 0 critiques, so the count of .eye
        // recordings must rise by exactly 2.
        assertEquals("10", numberOfFootage.getText().toString());
        numberOfFootage.setText("2");
        ((EditText) activity.findViewById(R.id.numberOfCritiques)).setText("0");

        activity.findViewById(R.id.generateVideosButton).performClick();
        // Polls until the two recordings appear or about 5 s pass, and the assertion after the
        // loop reports any shortfall.
        for (int i = 0; i < 100 && countFootage() < before + 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before + 2, countFootage());
    }

    /** A pro content zip: its manifest and one video with its thumbnail. */
    private static byte[] proContentZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("pro/content.json"));
            // The manifest lists one video with premium id pro-1 and its thumbnail, and both files
            // sit beside it under pro/.
            zip.write(("{\"Videos\":[{\"filename\":\"serve.mp4\",\"premiumID\":\"pro-1\",\"tags\":[],"
                + "\"title\":\"Serve\",\"thumbnail\":\"serve.jpg\"}]}").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("pro/serve.mp4"));
            zip.write(new byte[]{1, 2, 3});
            zip.putNextEntry(new ZipEntry("pro/serve.jpg"));
            zip.write(new byte[]{4, 5});
        }
        // try-with-resources closes the zip stream before the bytes are taken, so the archive is
        // complete.
        return bytes.toByteArray();
    }

    /** Opens the diagnostics screen and taps the button with the given text. */
    private static DrawerActivity tapOnDiagnostics(String button) {
        Application app = RuntimeEnvironment.getApplication();
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class,
            DrawerActivity.createTabIntent(app, app.getString(R.string.drawer_diagnostics))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> buttons = new ArrayList<>();
        // findViewsWithText matches views whose text contains the label, ignoring case, and get(0)
        // throws if nothing matches.
        activity.getWindow().getDecorView().findViewsWithText(buttons, button, View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        return activity;
    }

    @Test
    public void aProContentZipPickedFromTheDeviceIsImported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DrawerActivity activity = tapOnDiagnostics("Import a Pro Content Zip");
        // Tapping import starts a picker for a result, and the test then answers that request
        // itself.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        // The picker answers with a content URI, as pickers do.
        Uri zip = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        // Registers the zip bytes as the content behind the URI, so that the import can open it.
        shadowOf(app.getContentResolver()).registerInputStream(zip, new ByteArrayInputStream(proContentZip()));
        // Delivers RESULT_OK with the URI as data, as a real picker would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(zip));
        Collection<String> imported = Collections.singleton("pro-1");
        // Polls for up to about 5 s until the import has recorded premium id pro-1.
        for (int i = 0; i < 100 && !RecordingStore.containsAllPremiumIds(imported); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(RecordingStore.containsAllPremiumIds(imported));
    }

    @Test
    public void logsTooLongForAMessageAreSentAsAnAttachedFile() throws Exception {
        // 1 << 20 = 1,048,576 'x' characters make the log far longer than a message body.
        char[] lines = new char[1 << 20];
        Arrays.fill(lines, 'x');
        // The file is named backup.1.txt in the log directory, and the sent attachment must name
        // it in its header.
        try (FileWriter out = new FileWriter(new File(FileUtilities.getLogDirectory(), "backup.1.txt"))) {
            out.write(lines);
        }
        Application app = RuntimeEnvironment.getApplication();
        DrawerActivity activity = tapOnDiagnostics("Send Logs");

        // The started activity wraps the send intent in EXTRA_INTENT, as a chooser does, and that
        // intent's EXTRA_STREAM is the attached file.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri logs = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String sent = StreamUtils.readString(app.getContentResolver().openInputStream(logs));
        // The attachment starts with a "== backup.1.txt" header and holds the whole log unchanged.
        assertTrue(sent.startsWith("== backup.1.txt"));
        assertTrue(sent.contains(new String(lines)));
    }
}
