/*
 * Starts fetching purchased premium content. startDownload records a content alert for the item,
 * creates a ProgressTracker with three weighted steps (listing fetch 5%, download 80%, copy 15%)
 * and runs ListingFetchTask. That task logs the item's purchases and fetches the bundle of
 * download URLs from the server. On success each URL is queued with DownloadManager and handed to
 * a DownloadMonitor, which carries the tracker through the remaining steps. Any failure is
 * reported through the same tracker.
 */
package com.evvalor.androideye.cloud.content;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.google.common.base.Predicates;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.user.CloudPurchaseLogger;
import com.evvalor.androideye.data.Alert;
import com.evvalor.androideye.data.AlertContentProvider;
import com.evvalor.androideye.data.ContentIdAlert;
import com.evvalor.androideye.store.StoreItem;
import com.evvalor.utilities.Checks;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.TaskRunner;
import com.evvalor.utilities.task.Outcome;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A facade for premium content operations.
 */
public class PremiumContentManager
{
    /**
     * A path relative to the app's external files directory, used as the download destination; the
     * copy step later places videos in a separate private directory obtained from getDir.
     */
    public static final String CONTENT_DIRECTORY =
            new File(Environment.DIRECTORY_MOVIES, "premium-content").getPath();
    
    /**
     * Starts the download process given a StoreItem representing a single video (or video series).
     * The result is delivered asynchronously.
     */
    public void startDownload(Context context, StoreItem item)
    {
        // The weights must sum to 1 or the constructor throws; constructing the tracker also
        // publishes it for the item, so watchers see it at zero straight away.
        ProgressTracker progress = new ProgressTracker(item, 0.05f, 0.8f, 0.15f);
        // An existing alert row for this content ID is loaded when found, so the fields set below
        // overwrite it.
        ContentIdAlert alert = findOrCreateAlert(context, item.ItemId);
        alert.viewedState = 1;
        alert.alertType = Alert.Type.content;
        alert.deliveryTime = System.currentTimeMillis();
        alert.alertText = item.ItemName;
        alert.save(context);
        TaskRunner.execute(new ListingFetchTask(context, progress, item), new Void[0]);
    }
    
    private ContentIdAlert findOrCreateAlert(Context context, String contentId)
    {
        Cursor cursor =
                context.getContentResolver().query(AlertContentProvider.getContentUri(), null,
                        "ContentId=?", new String[] { contentId }, null);
        try
        {
            // A null cursor from the provider is treated the same as no matching row.
            if (cursor != null && cursor.moveToFirst())
            {
                return new ContentIdAlert(cursor);
            }
            else
            {
                return new ContentIdAlert(contentId);
            }
        }
        finally
        {
            // Closed only after ContentIdAlert has read from the cursor.
            Checks.closeQuietly(cursor);
        }
    }
    
    private static class ListingFetchTask
            extends
            AsyncTask<Void, Float, Outcome<com.evvalor.androideye.cloud.content.PremiumContentRequest.ContentBundle>>
    {
        private final Context context;
        private final StoreItem item;
        private final ProgressTracker progress;
        
        public ListingFetchTask(Context context, ProgressTracker progress, StoreItem item)
        {
            this.context = context;
            this.item = item;
            this.progress = progress;
        }
        
        @Override
        protected Outcome<PremiumContentRequest.ContentBundle> doInBackground(Void... params)
        {
            try
            {
                // Progress within the fetch step is 0 before purchase logging and 0.5 after it;
                // with weight 0.05 that is a total of 0, then 0.025.
                publishProgress(0f);
                // Logs purchases of this item ID, restricted to those that the
                // PurchaseTokenPredicate for this context does not match.
                CloudPurchaseLogger.getInstance().logPurchases(
                        AndroidEyeApplication.getAuthenticator(),
                        Predicates.and(new CloudPurchaseLogger.ProductIdPredicate(item.ItemId),
                                Predicates.not(new CloudPurchaseLogger.PurchaseTokenPredicate(context))));
                publishProgress(0.5f);
                PremiumContentRequest source = new PremiumContentRequest();
                PremiumContentRequest.ContentBundle bundle =
                        source.fetchContentBundle(AndroidEyeApplication.getAuthenticator(), item.ItemId);
                // A null response or a missing "bundle" list becomes a failed Outcome, which fails
                // the tracker below.
                if (bundle == null || bundle.bundle == null)
                {
                    return new Outcome<PremiumContentRequest.ContentBundle>(new FileNotFoundException(
                            "Content listing information is missing or incomplete"));
                }
                else
                {
                    return new Outcome<PremiumContentRequest.ContentBundle>(bundle);
                }
            }
            catch (IOException e)
            {
                return new Outcome<PremiumContentRequest.ContentBundle>(e);
            }
            catch (InterruptedException e)
            {
                return new Outcome<PremiumContentRequest.ContentBundle>(e);
            }
        }
        
        @Override
        protected void onProgressUpdate(Float... values)
        {
            progress.setProgress(values[0]);
        }
        
        @Override
        protected void onPostExecute(final Outcome<PremiumContentRequest.ContentBundle> result)
        {
            if (result.isSuccess())
            {
                // Fetch step complete: total progress is now 0.05.
                progress.advanceStep();
                // Each URL gets its own download and monitor, all sharing the one tracker; an
                // empty list advances past the fetch step and starts no download.
                for (PremiumContentRequest.BundleEntry entry : result.value.bundle)
                {
                    Uri remoteAddr = Uri.parse(entry.url);
                    String filename = remoteAddr.getLastPathSegment();
                    DownloadManager.Request request = new DownloadManager.Request(remoteAddr);
                    DebugLogger.logDebug(PremiumContentManager.class,
                            "Downloading content %s -> %s/%s",
                            StringUtils.ellipsize(entry.url, 40, TextUtils.TruncateAt.MIDDLE),
                            CONTENT_DIRECTORY, filename);
                    // The file name is the last path segment of the URL, placed under
                    // CONTENT_DIRECTORY in the app's external files directory.
                    request.setDestinationInExternalFilesDir(context, CONTENT_DIRECTORY, filename);
                    // With no notification and no Downloads UI entry, progress is visible only
                    // through the tracker.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                    request.setVisibleInDownloadsUi(false);
                    
                    DownloadManager dm =
                            (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    long downloadId = dm.enqueue(request);
                    DownloadMonitor monitor = new DownloadMonitor(downloadId, progress);
                    // Registered right after enqueue so the completion receiver is attached for
                    // this download ID.
                    monitor.register();
                }
            }
            else
            {
                progress.fail(result.error);
            }
        }
    }
    
}
