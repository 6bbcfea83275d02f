/*
 * Checks the export notifications against Robolectric's notification manager shadow. A progress
 * notification posted under a given id carries its percentage out of 100, stays ongoing and offers
 * one action. A failure notification for the same recording is posted under the tag ExportFailure
 * and the recording's id, with text naming the file. The recording comes from an empty file added
 * to the store after the local videos provider is set up.
 */
package com.evvalor.androideye.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.RecordingContainer;
import com.evvalor.androideye.data.RecordingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExportNotificationsTest {

    @Test
    public void progressIsOngoingWithACancelAndAFailureNamesTheRecording() throws Exception {
        Robolectric.setupContentProvider(LocalVideosProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        File video = new File(FileUtilities.getRecordingsPath(context) + "serve.mp4");
        // An empty file is enough here, because only its path is passed to the store, and its name
        // supplies the "serve" checked at the end.
        new FileOutputStream(video).close();
        RecordingContainer serve = RecordingStore.addLocalFootage(video.getPath());
        ShadowNotificationManager manager =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

        // The last argument is the notification id, which is why the shadow is looked up with id 7
        // and no tag.
        ExportNotifications.getInstance().notifyProgress(context, serve, 42, 7);
        Notification progress = manager.getNotification(null, 7);
        assertEquals(42, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(1, progress.actions.length);

        ExportNotifications.getInstance().notifyFailed(context, serve);
        // The failure is keyed by its tag and the recording id cast to int, so it does not take
        // the place of the untagged progress notification with id 7.
        Notification failed = manager.getNotification("ExportFailure", (int) serve.getRecordingId());
        assertNotNull(failed);
        assertTrue(failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("serve"));
    }
}
