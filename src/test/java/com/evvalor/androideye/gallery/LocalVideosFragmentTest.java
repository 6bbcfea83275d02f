/*
 * Exercises the local videos gallery on DrawerActivity against a registered LocalVideosProvider.
 * Two empty .mp4 files are placed in the recordings folder. Then RecordingStore and Recording
 * calls change them, and the gallery's tag and query filters narrow the list. After each step,
 * waitForTitles lays out the recycler and reads the Toolbar titles of its rows until they equal
 * the expected sorted list. Order matters: the serve recording is renamed, tagged, moved to a
 * cache folder and finally deleted through the confirm dialog, each step relying on the state the
 * previous one left.
 */
package com.evvalor.androideye.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.drawer.DrawerActivity;
import com.evvalor.apps.coachseye.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The local videos screen, the main screen's first: the recordings in the app's storage are
 * listed, and renaming, tagging, filtering, moving and deleting one show in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideosFragmentTest {
    private Context context;

    @Before
    public void setUp() {
        // The provider is registered before the activity is built, so the gallery and
        // RecordingStore can reach it.
        Robolectric.setupContentProvider(LocalVideosProvider.class);
        context = RuntimeEnvironment.getApplication();
    }

    private String placeVideo(String name) throws Exception {
        // The name is appended straight to getRecordingsPath, which therefore must end with a
        // separator.
        File video = new File(FileUtilities.getRecordingsPath(context) + name + ".mp4");
        // An empty file is enough for the gallery to list it, and its title is the file name
        // without .mp4.
        new FileOutputStream(video).close();
        return video.getPath();
    }

    @Test
    public void theRecordingsInTheAppsStorageAreListedAndChangedFromTheGallery() throws Exception {
        String servePath = placeVideo("serve");
        placeVideo("volley");
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        LocalVideosFragment gallery = (LocalVideosFragment) activity.getSupportFragmentManager()
                .getFragments().get(0);

        // Asserting on the returned titles means a timeout fails here and reports the titles
        // actually seen.
        assertEquals(sorted("serve", "volley"), waitForTitles(activity, sorted("serve", "volley")));
        // The recording is found by path, since placeVideo only knows the file and not the store's
        // id.
        RecordingContainer serve = RecordingStore.getContainer(RecordingStore.getRecordingByPath(servePath).getId());

        RecordingStore.renameRecording(serve.getRecordingId(), "Backhand", true);
        assertEquals(sorted("Backhand", "volley"), waitForTitles(activity, sorted("Backhand", "volley")));

        // Tagging the recording does not filter the list by itself; gallery.addTag applies the tag
        // as a filter, and removeTag clears it before the query step.
        Recording.addTags(context, serve.getRecordingId(), Collections.singletonList("tennis"), true);
        gallery.addTag("tennis");
        assertEquals(sorted("Backhand"), waitForTitles(activity, sorted("Backhand")));
        gallery.removeTag("tennis");

        gallery.onQueryTextSubmit("volley");
        assertEquals(sorted("volley"), waitForTitles(activity, sorted("volley")));
        // An empty query clears the text filter so both titles are back before the move.
        gallery.onQueryTextSubmit("");

        String card = new File(context.getCacheDir(), "card").getPath();
        // moveToFolder reports success, and the store's path for the same id then starts with the
        // card folder.
        assertTrue(serve.getRecording().moveToFolder(context, card));
        assertTrue(RecordingStore.getRecordingById(serve.getRecordingId()).getPath().startsWith(card));

        // delete only asks first; the recording goes when the dialog's positive button is clicked.
        serve.delete(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickPositive(confirm);
        assertEquals(sorted("volley"), waitForTitles(activity, sorted("volley")));
        // The moved file lives at Footage/serve.mp4 under the card folder, so the delete must
        // remove it there rather than at its first path.
        assertFalse(new File(card, "Footage/serve.mp4").exists());
    }

    private static void clickPositive(Dialog dialog) {
        // The dialog may be either the AppCompat or the framework AlertDialog, and each type has
        // its own getButton.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    private static List<String> sorted(String... titles) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, titles);
        Collections.sort(list);
        return list;
    }

    /** The titles of the recordings the gallery shows, once they are the expected ones (or 5 s on). */
    private static List<String> waitForTitles(DrawerActivity activity, List<String> expected) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        // Runs up to 100 rounds of 200 ms of looper time plus a 50 ms sleep, stopping early once
        // the titles match.
        for (int i = 0; i < 100; i++) {
            // The gallery reloads at most once a second after a change: the main clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            RecyclerView recycler = activity.findViewById(R.id.gallery_recycler_view);
            // Robolectric lays out nothing by itself, so the recycler is measured and laid out at
            // 1080x1920 to bind rows for the current items.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 1080, 1920);
            titles.clear();
            collectTitles(recycler, titles);
            // Sorting makes the comparison independent of the gallery's display order.
            Collections.sort(titles);
            if (titles.equals(expected)) {
                break;
            }
            Thread.sleep(50);
        }
        return titles;
    }

    private static void collectTitles(View view, List<String> titles) {
        // Each row's title is read from a Toolbar inside it. A Toolbar with a title is not
        // searched further, and every other ViewGroup is walked recursively.
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            titles.add(((Toolbar) view).getTitle().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }
}
