/*
 * Opens ImageViewer on a small file that starts with the GIF89a header, typed image/gif. The
 * options menu is driven without an action bar by filling a MenuBuilder through
 * onCreateOptionsMenu. Share must start a chooser around an ACTION_SEND whose stream is a content
 * Uri from the app's file provider, with read permission granted. Delete must show a confirm
 * dialog and remove the file and finish only after the positive button.
 */
package com.evvalor.androideye.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;

import com.evvalor.apps.coachseye.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    private static ImageViewer open(File image) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ImageViewer.class).setDataAndType(Uri.fromFile(image), "image/gif");
        // setup takes the activity through creation to resumed, so its views and menu can be
        // built.
        ActivityController<ImageViewer> controller = Robolectric.buildActivity(ImageViewer.class, intent).setup();
        return controller.get();
    }

    /** The screen's menu, as the action bar builds it. */
    private static Menu menuOf(ImageViewer viewer) {
        MenuBuilder menu = new MenuBuilder(viewer);
        // The menu is filled the way the action bar would fill it, so its items exist for
        // performIdentifierAction.
        viewer.onCreateOptionsMenu(menu);
        return menu;
    }

    private static File image() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "animation-1.gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file's content is never checked; the tests only need a real file under the cache
            // folder.
            out.write("GIF89a".getBytes("US-ASCII"));
        }
        return file;
    }

    @Test
    public void shareSendsTheViewedImageToAChosenApp() throws Exception {
        File file = image();
        ImageViewer viewer = open(file);
        // performIdentifierAction returns true only if an item with the share id exists and its
        // action was performed.
        assertTrue(menuOf(viewer).performIdentifierAction(R.id.share, 0));

        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        // Other apps get the file through the app's file provider, with leave to read it.
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.evvalor.apps.coachseye.free.exports", shared.getAuthority());
        // Only the end of the path is checked, so the way the provider maps the cache folder into
        // the Uri can vary.
        assertTrue(shared.getPath().endsWith("/animation-1.gif"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFileAndCloses() throws Exception {
        File file = image();
        ImageViewer viewer = open(file);
        menuOf(viewer).performIdentifierAction(R.id.delete, 0);
        // The dialog appears after posted work runs, so the looper is idled before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The file must still exist while the dialog is open, because delete only asks first.
        assertTrue(file.exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        assertTrue(viewer.isFinishing());
    }
}
