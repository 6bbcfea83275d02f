/*
 * Checks the importer's free-space guard. ShadowStatFs reports one free block on the storage
 * directory, a source file twice that size is written to the cache, and a recording row is
 * inserted with a new video path. ImportTask is run through Observable.create, and the errors list
 * is read right after subscribe, so the test relies on the task reporting its error on the
 * subscribing thread. It expects InsufficientSpaceException and no file at the recording's path.
 */
package com.evvalor.androideye.encoder.importer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/** The importer checks the space left before it copies a video. */
@RunWith(RobolectricTestRunner.class)
public class ImportTaskTest {

    @Test
    public void videoLargerThanTheSpaceLeftIsNotCopied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One 4 kB block left; the video is 8 kB.
        ShadowStatFs.registerStats(FileUtilities.getStorageDirectory(app), 1000, 1, 1);
        File source = new File(app.getCacheDir(), "big.mp4");
        Files.write(source.toPath(), new byte[8192]);
        Recording recording = RecordingStore.queryInsertRecording(1,
                FileUtilities.newMediaPath(app, FileUtilities.MediaType.VIDEO), null);

        List<Throwable> errors = new ArrayList<>();
        // Progress values are ignored; only the error callback is recorded.
        Observable.create(new ImportTask(app, Uri.fromFile(source), recording)).subscribe(p -> { }, errors::add);

        assertTrue(errors.get(0) instanceof InsufficientSpaceException);
        // After the refusal nothing may exist at the destination path, not even a partial copy.
        assertFalse(new File(recording.getFilePath()).exists());
    }
}
