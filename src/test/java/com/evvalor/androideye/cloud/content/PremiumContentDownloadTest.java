/*
 * Signs in, marks a premium pack as bought and unlocked, then acts as the device's download
 * manager. It waits for the app to enqueue a download, fetches the file from the local server into
 * the requested destination, marks it successful and broadcasts completion. The DeviceDownloads
 * shadow lets the app find the finished file by its download id. The test ends once the pack's
 * listings exist and all their premium ids are among the recordings.
 */
package com.evvalor.androideye.cloud.content;

import static com.evvalor.androideye.cloud.LocalCloud.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;

import com.android.vending.billing.InAppBillingService;
import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.store.StoreItem;
import com.evvalor.androideye.store.StoreListing;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Owned premium content (marked bought in the billing stand-in by this test) downloads from the
 * cloud and its videos land among the recordings. The test plays the device's download manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PremiumContentDownloadTest.DeviceDownloads.class)
public class PremiumContentDownloadTest {
    private static final String PACK = "com.evvalor.coachseye.usatf.throwingpack1";
    @Rule
    public LocalCloud cloud = new LocalCloud();

    /** The device's download manager gives the file it downloaded by its path. */
    @Implements(DownloadManager.class)
    public static class DeviceDownloads extends ShadowDownloadManager {
        /**
         * Looks the request up by id and returns its destination, or null when no request has that
         * id.
         */
        @Implementation
        protected Uri getUriForDownloadedFile(long id) {
            return getRequest(id) == null ? null : Shadow.<ShadowRequest>extract(getRequest(id)).getDestination();
        }
    }

    @Before
    public void signIn() {
        cloud.signIn();
    }

    /**
     * The billing service is a singleton, so the purchase is reset here; otherwise the next test
     * would start already owning the pack.
     */
    @After
    public void forgetPurchases() {
        InAppBillingService.getInstance().reset();
    }

    @Test
    public void ownedContentDownloadsIntoTheGallery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InAppBillingService.getInstance().setPurchased(context.getPackageName(), PACK, true);
        StoreItem pack = StoreListing.getInstance().getItem(PACK);
        // Nothing else in the test enqueues a download, so the request awaited below comes from
        // buying and unlocking the pack.
        pack.setItemUnlocked(true);

        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DeviceDownloads device = Shadow.extract(downloads);
        waitFor(() -> device.getRequestCount() > 0);
        DownloadManager.Request request = device.getRequest(0);
        ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
        File file = new File(shadowRequest.getDestination().getPath());
        file.getParentFile().mkdirs();
        // The request's URI points at the local server, so a plain URL stream fetches the file.
        // The parent folders are made first because FileOutputStream does not create them.
        try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream();
             OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        // Total size and bytes so far both equal the file length, so the status read after the
        // broadcast shows a full, successful download.
        shadowRequest.setTotalSize(file.length());
        shadowRequest.setBytesSoFar(file.length());
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The media system finds the sound of the pack's three videos when they are copied in.
        for (int i = 1; i <= 3; i++) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(context,
                    Uri.fromFile(new File(context.getDir("premium-content", 0), "video" + i + ".mp4")), null),
                    MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[1024]);
        }
        // The broadcast carries id 0, the same id used above to fetch the request, so the app's
        // completion handling finds that download.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));

        waitFor(() -> !ListingStore.getInstance().getListings(PACK).isEmpty());
        assertTrue(RecordingStore.containsAllPremiumIds(ListingStore.getInstance().getListings(PACK)));
    }
}
