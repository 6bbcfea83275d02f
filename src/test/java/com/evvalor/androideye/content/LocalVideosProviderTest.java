/*
 * Exercises LocalVideosProvider through the application's ContentResolver. It covers URI routing,
 * tags, deletes with their file and meta clean-up, and locker rows with members and recordings.
 * Each test registers the provider, creates empty .mp4 files in the files dir and inserts them as
 * footage through insertFootage. It then reads back through resolver queries, RecordingStore or
 * the file system. The uris come from the provider's own RecordingUris and LockerUris builders, so
 * these tests check the same routes the app builds.
 */
package com.evvalor.androideye.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.content.LocalVideosProvider.LockerUris;
import com.evvalor.androideye.content.LocalVideosProvider.RecordingUris;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The provider's own rules, driven through a ContentResolver as the app drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideosProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider with Robolectric so that resolver calls on its authority reach
        // it.
        Robolectric.setupContentProvider(LocalVideosProvider.class);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Creates an empty video file, builds footage values for its path and inserts them. The new
     * row id is read from the last path segment of the returned uri.
     */
    private long insertFootage(String name) throws IOException {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".mp4");
        new FileOutputStream(video).close();
        ContentValues values = RecordingStore.buildFootageValues(video.getPath());
        return Long.parseLong(resolver.insert(RecordingUris.recordingsUri, values).getLastPathSegment());
    }

    /**
     * Runs the query and returns its row count, closing the cursor even if counting throws.
     */
    private int count(Uri uri, String selection, String... args) {
        Cursor c = resolver.query(uri, null, selection, args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Builds recordings/<id>/tags/<tag>, the uri for one tag on one recording.
     */
    private Uri tagUri(long id, String tag) {
        return RecordingUris.recordingUri(id).buildUpon().appendPath("tags").appendPath(tag).build();
    }

    @Test
    public void uriMatcherRoutesEachPath() {
        // These are the codes the provider's matcher gives each route; a changed code, or a route
        // that stops matching, fails here.
        assertEquals(100, LocalVideosProvider.uriMatcher.match(RecordingUris.recordingsUri));
        assertEquals(101, LocalVideosProvider.uriMatcher.match(RecordingUris.recordingUri(7)));
        assertEquals(200, LocalVideosProvider.uriMatcher.match(Uri.withAppendedPath(RecordingUris.recordingsUri, "remote")));
        assertEquals(706, LocalVideosProvider.uriMatcher.match(LockerUris.lockerRecordingsUri("team")));
        assertEquals(707, LocalVideosProvider.uriMatcher.match(LockerUris.lockerRecordingUri("team", 3)));
        assertEquals(708, LocalVideosProvider.uriMatcher.match(LockerUris.allRecordingsUri()));
        assertEquals(701, LocalVideosProvider.uriMatcher.match(LockerUris.memberLockersUri("jo")));
    }

    @Test
    public void tagsAreSharedAddedOnceAndFilterTheRecordings() throws IOException {
        long serve = insertFootage("serve");
        long volley = insertFootage("volley");
        resolver.insert(tagUri(serve, "tennis"), new ContentValues());
        resolver.insert(tagUri(serve, "Tennis"), new ContentValues());
        resolver.insert(tagUri(volley, "tennis"), new ContentValues());
        resolver.insert(tagUri(volley, "drill"), new ContentValues());

        // serve was given both "tennis" and "Tennis", yet only one row matches tennis for it, so
        // tag names match without regard to case and are added once.
        assertEquals(1, count(Uri.withAppendedPath(RecordingUris.tagsUri, "tennis"), "RecordingId=?", Long.toString(serve)));
        // Two tag parameters select recordings that carry both tags. Only volley has tennis and
        // drill, so exactly one row comes back.
        Uri bothTags = RecordingUris.recordingsUri.buildUpon()
                                                 .appendQueryParameter("tag", "tennis")
                                                 .appendQueryParameter("tag", "drill").build();
        Cursor tagged = resolver.query(bothTags, new String[] { "Id" }, null, null, null);
        assertTrue(tagged.moveToFirst());
        assertEquals(volley, tagged.getLong(0));
        assertEquals(1, tagged.getCount());
        tagged.close();

        // A filter starting with - excludes names matching the rest: of serve and volley, "-serve"
        // leaves only volley, a count of 1.
        Uri byName = RecordingUris.recordingsUri.buildUpon().appendQueryParameter("filter", "-serve").build();
        assertEquals(1, count(byName, null));
    }

    @Test
    public void deletingARecordingDeletesItsFilesAndMetaButKeepsSharedFiles() throws IOException {
        long id = insertFootage("lesson");
        Recording lesson = RecordingStore.getRecordingById(id);
        // A second row for the same file, so the file now has two recordings using it.
        ContentValues copy = RecordingStore.buildFootageValues(lesson.getPath());
        long copyId = Long.parseLong(resolver.insert(RecordingUris.recordingsUri, copy).getLastPathSegment());
        resolver.insert(tagUri(id, "golf"), new ContentValues());
        RecordingStore.setMetaValue(id, "coach", "Sam", true, true);

        // Deleting the first row removes it, its meta and its tag link. The file stays because the
        // copy still points at it.
        assertEquals(1, resolver.delete(RecordingUris.recordingUri(id), null, null));
        assertTrue("the copy still uses the file", new File(lesson.getPath()).exists());
        assertNull(RecordingStore.getRecordingById(id));
        assertEquals(0, count(RecordingUris.metaUri, "SourceId=?", Long.toString(id)));
        Uri golf = RecordingUris.recordingsUri.buildUpon().appendQueryParameter("tag", "golf").build();
        assertEquals(0, count(golf, null));

        // Deleting the last row that uses the file removes the file as well.
        assertEquals(1, resolver.delete(RecordingUris.recordingUri(copyId), null, null));
        assertFalse(new File(lesson.getPath()).exists());
        try {
            // The whole-collection uri is refused with IllegalArgumentException instead of
            // deleting every row.
            resolver.delete(RecordingUris.recordingsUri, null, null);
            fail("deleting every recording at once is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void deletingATagUnlinksItFromEveryRecording() throws IOException {
        long serve = insertFootage("serve");
        long volley = insertFootage("volley");
        resolver.insert(tagUri(serve, "tennis"), new ContentValues());
        resolver.insert(tagUri(volley, "tennis"), new ContentValues());

        // The delete returns 2, one for each recording that carried the tag, and leaves no tennis
        // tag row.
        assertEquals(2, resolver.delete(Uri.withAppendedPath(RecordingUris.tagsUri, "tennis"), null, null));
        assertEquals(0, count(RecordingUris.tagsUri, "Label=?", "tennis"));
        assertTrue(RecordingStore.getRecordingById(serve).getTags().isEmpty());
    }

    @Test
    public void lockerRowsJoinTheirMembersAndRecordings() throws IOException {
        // Sets up a locker, a member jo, a plain recording, and a second recording whose TeamId
        // ties it to the locker.
        ContentValues locker = new ContentValues();
        locker.put("lockerId", "team");
        locker.put("name", "Team");
        resolver.insert(LockerUris.lockersUri, locker);
        ContentValues member = new ContentValues();
        member.put("memberId", "jo");
        member.put("firstName", "Jo");
        member.put("memberStatus", "active");
        resolver.insert(LockerUris.lockerMembersUri("team"), member);
        long local = insertFootage("local");
        File video = new File(AndroidEyeApplication.getInstance().getFilesDir(), "shared.mp4");
        new FileOutputStream(video).close();
        ContentValues shared = RecordingStore.buildFootageValues(video.getPath());
        shared.put("TeamId", "team");
        Uri sharedUri = resolver.insert(RecordingUris.recordingsUri, shared);

        // Inserting a recording with a TeamId answers with that locker's recording uri, not the
        // plain recording uri.
        assertEquals(LockerUris.lockerRecordingUri("team", Long.parseLong(sharedUri.getLastPathSegment())), sharedUri);
        // The locker's list counts only the shared recording. The offline variant also returns the
        // plain one, giving 2 rows.
        assertEquals(1, count(LockerUris.lockerRecordingsUri("team"), null));
        assertEquals(2, count(LockerUris.lockerRecordingsUriWithOffline("team", true), null));
        // jo belongs to exactly this one locker.
        assertEquals(1, count(LockerUris.memberLockersUri("jo"), null));
        Cursor members = resolver.query(LockerUris.lockerMembersUri("team"), null, null, null, null);
        assertTrue(members.moveToFirst());
        // Member rows carry their own columns, such as firstName and memberStatus.
        assertEquals("Jo", members.getString(members.getColumnIndex("firstName")));
        assertEquals("active", members.getString(members.getColumnIndex("memberStatus")));
        members.close();
        // Ids handed back by inserts are positive.
        assertTrue(local > 0);

        // The last member leaving takes the locker and the member with it.
        resolver.delete(LockerUris.lockerMemberUri("team", "jo"), null, null);
        assertEquals(0, count(LockerUris.lockersUri.buildUpon().appendPath("team").build(), null));
        assertEquals(0, count(LockerUris.memberUri("jo"), null));
    }
}
