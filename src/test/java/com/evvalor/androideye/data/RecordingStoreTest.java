/*
 * Tests RecordingStore and the recordings it returns, against Robolectric's local videos provider,
 * which is registered again before each test. Each case creates empty video files in the
 * recordings directory and registers them. It then checks listing and search, renaming and tags,
 * metadata, moving a file between storages, critiques stored for a locker, and that a queued
 * upload is not duplicated.
 */
package com.evvalor.androideye.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.content.LocalVideosProvider.LockerUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs of the local videos, as the app does them through RecordingStore and the recordings it
 * hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingStoreTest {
    private Context context;

    @Before
    public void setUp() {
        // Registers the local videos provider before each test, ahead of any store call.
        Robolectric.setupContentProvider(LocalVideosProvider.class);
        context = RuntimeEnvironment.getApplication();
    }

    private RecordingContainer addVideo(String name) throws Exception {
        // The recordings path is joined to the name by plain string concatenation, so it must
        // already end with a separator.
        File video = new File(FileUtilities.getRecordingsPath(context) + name + ".mp4");
        new FileOutputStream(video).close();
        return RecordingStore.addLocalFootage(video.getPath());
    }

    @Test
    public void theGalleryListsTheRecordingsOnTheDevice() throws Exception {
        RecordingContainer serve = addVideo("serve");
        List<RecordingContainer> all = RecordingStore.getAllContainers().toList();

        // Only the one added video is listed, and it equals the container returned when it was
        // added.
        assertEquals(1, all.size());
        assertEquals(serve, all.get(0));
        Recording recording = all.get(0).getRecording();
        assertTrue(recording instanceof Footage);
        assertEquals("serve", recording.getTitle());
        // The audio and thumbnail paths use the video's base name with m4a and jpg endings.
        assertTrue(recording.getAudioPath().endsWith("serve.m4a"));
        assertTrue(recording.getThumbnail().endsWith("serve.jpg"));
        assertEquals(serve.getRecordingId(), RecordingStore.getRecordingByPath(recording.getPath()).getId());

        addVideo("volley");
        // The loader runs synchronously through loadInBackground, and the search text "serve"
        // matches only one of the two videos.
        AsyncTaskLoader<Cursor> search = (AsyncTaskLoader<Cursor>) RecordingStore.createRecordingLoader(context, null, "serve", null);
        Cursor found = search.loadInBackground();
        assertEquals(1, found.getCount());
        found.moveToFirst();
        // A container built from the cursor row equals the one returned when the video was added.
        assertEquals(serve, new RecordingContainer(found));
        found.close();
    }

    @Test
    public void renamingAndTaggingShowInTheRecording() throws Exception {
        long id = addVideo("clip").getRecordingId();
        RecordingStore.renameRecording(id, "Backhand", true);
        Recording.addTags(context, id, Arrays.asList("tennis", Tags.IMPORTED), true);

        Recording clip = RecordingStore.getRecordingById(id);
        assertEquals("Backhand", clip.getTitle());
        // Tags come back in sorted order, and Tags.IMPORTED appears as "imported".
        assertEquals(Arrays.asList("imported", "tennis"), clip.getTags());
        // The imported tag is left out of the inheritable tags.
        assertEquals(Arrays.asList("tennis"), clip.getInheritableTags());
        assertTrue(RecordingStore.getLabels().toList().containsAll(Arrays.asList("tennis", Tags.ANY, Tags.PERSONAL)));

        // setTags replaces "tennis" with "golf" but keeps "imported".
        clip.setTags(context, Arrays.asList("golf"), true);
        assertEquals(Arrays.asList("golf", "imported"), clip.getTags());
    }

    @Test
    public void metadataKeepsOneOrManyValues() throws Exception {
        Recording clip = addVideo("meta").getRecording();
        clip.setMetadata("coach", "Sam");
        // setMetadata keeps one value per key, so "Alex" replaces "Sam", while setMetaValue called
        // as below keeps both values, 3 and 4.
        clip.setMetadata("coach", "Alex");
        RecordingStore.setMetaValue(clip.getId(), "source_footage", "3", false, false);
        RecordingStore.setMetaValue(clip.getId(), "source_footage", "4", false, false);

        assertEquals("Alex", clip.getMetadata("coach", null));
        assertEquals("none", clip.getMetadata("umpire", "none"));
        assertEquals(Arrays.asList("3", "4"), RecordingStore.getMetaValues(clip.getId(), "source_footage"));
        // updateSourceFootage changes the value 3 to 9 and reports one row changed.
        assertEquals(1, RecordingStore.updateSourceFootage(clip.getId(), 3, 9));
    }

    @Test
    public void movingARecordingMovesItsFileToTheOtherStorage() throws Exception {
        Recording clip = addVideo("move").getRecording();
        String storage = new File(context.getCacheDir(), "card").getPath();

        // The file moves into a Footage folder under the new storage root, and the old path no
        // longer exists.
        assertTrue(clip.moveToFolder(context, storage));

        Recording moved = RecordingStore.getRecordingById(clip.getId());
        assertEquals(new File(storage, "Footage/move.mp4").getPath(), moved.getPath());
        assertTrue(new File(moved.getPath()).exists());
        assertFalse(new File(clip.getPath()).exists());
    }

    @Test
    public void critiquesRecordTheirSourcesAndLockerRecordingsTheirLocker() throws Exception {
        ContentValues locker = new ContentValues();
        locker.put("lockerId", "team");
        // Inserts the locker row that the critique is then added to.
        context.getContentResolver().insert(LockerUris.lockersUri, locker);
        RecordingContainer first = addVideo("first");
        RecordingContainer second = addVideo("second");
        File data = new File(FileUtilities.getRecordingsPath(context), "review.crt");
        new FileOutputStream(data).close();

        // Both videos are passed as sources; the first becomes the critique's source id, and the
        // MULTI_SOURCE tag marks that there is more than one.
        RecordingContainer review = RecordingStore.addCritiqueForTeam(data.getPath(), 0, "team", first, second);

        assertTrue(review instanceof LockerRecording);
        assertEquals("team", ((LockerRecording) review).getLockerId());
        Critique critique = (Critique) review.getRecording();
        assertEquals(first.getRecordingId(), critique.getSourceId().longValue());
        assertTrue(critique.getTags().contains(Tags.MULTI_SOURCE));
        assertEquals(1, RecordingStore.getSourceContainers(first).size());
        assertFalse(critique.isComposited());
        // Its export makes the composite from the source video, so that is what sharing needs.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        assertTrue(critique.checkShareable(activity));
        // Deleting the first source's file makes the critique no longer shareable.
        assertTrue(new File(first.getRecording().getFilePath()).delete());
        assertFalse(critique.checkShareable(activity));
        LockerRecording stored = RecordingStore.getLockerRecordings(critique.getId()).first().get();
        assertEquals("team", stored.getLockerId());
        // Status 3 counts as failed for isNotFailed.
        stored.setStatus(3);
        assertFalse(RecordingStore.isNotFailed(RecordingStore.getLockerRecording("team", critique.getId())));
        assertNull(RecordingStore.getRemoteRecording(critique));
    }

    @Test
    public void queueingTheSameUploadJobTwiceKeepsOne() throws Exception {
        long id = addVideo("queued").getRecordingId();
        // One action object is built and queued twice, so both queue calls carry identical values.
        PostUploadAction sync = new PostUploadAction().setRecordingId(id)
                .setAction("com.evvalor.androideye.data.PostUploadAction.ACTION_REQUEST_SYNC").setUploadType(2);

        RecordingStore.queueUpload(sync);
        RecordingStore.queueUpload(sync);
        // Queueing the equal job a second time leaves a single cloud upload for the recording.
        assertEquals(1, RecordingStore.getCloudUploads(id).size());
    }
}
