package com.evvalor.androideye.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.drawer.DrawerActivity;
import com.evvalor.apps.coachseye.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsFragmentTest {

    private static void write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
    }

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
        File footage = FileUtilities.Directories.getRecordingsDirectory();
        write(new File(footage, "source.eye"));
        write(new File(footage, "source.jpg"));
        write(new File(footage, "source.m4a"));

        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class,
            DrawerActivity.createTabIntent(app, app.getString(R.string.drawer_diagnostics))).setup().get();
        // The new database takes in what the storage holds first.
        for (int i = 0; i < 100 && LocalVideosDatabaseHelper.isPopulateNeeded(app); i++) {
            Thread.sleep(50);
        }
        int before = countFootage();
        shadowOf(Looper.getMainLooper()).idle();
        EditText numberOfFootage = activity.findViewById(R.id.numberOfFootage);
        assertEquals("10", numberOfFootage.getText().toString());
        numberOfFootage.setText("2");
        ((EditText) activity.findViewById(R.id.numberOfCritiques)).setText("0");

        activity.findViewById(R.id.generateVideosButton).performClick();
        for (int i = 0; i < 100 && countFootage() < before + 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before + 2, countFootage());
    }
}
