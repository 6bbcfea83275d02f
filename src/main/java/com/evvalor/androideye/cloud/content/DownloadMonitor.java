/*
 * Watches one DownloadManager download of premium content and passes the finished file to the copy
 * step. register() attaches two listeners to the application context: a content observer that
 * turns byte counts into progress on the shared ProgressTracker, and a receiver for the
 * download-complete broadcast. When the broadcast matches this download and the status is
 * successful, the file is copied to the temp directory and a ContentCopyTask is started on it.
 * That task carries listeners that delete the temp copy and record the purchased item's listings.
 * The receiver unregisters itself on its matching broadcast, and the observer unregisters itself
 * once downloaded bytes equal the total.
 */
package com.evvalor.androideye.cloud.content;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.google.common.collect.HashMultimap;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.cloud.content.ContentZipReader.ContentManifest;
import com.evvalor.androideye.cloud.content.ContentZipReader.VideoEntry;
import com.evvalor.androideye.store.StoreBundle;
import com.evvalor.androideye.store.StoreItem;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.TaskRunner;
import com.evvalor.utilities.task.Callback;
import com.evvalor.utilities.task.Outcome;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Manages and maintains the state of an active download of premium content. Monitors progress and
 * performs initial handling upon completion.
 */
public class DownloadMonitor
{
    private final DownloadCompleteReceiver receiver;
    /**
     * The ID returned by DownloadManager.enqueue; both listeners hear about every download and act
     * only on this one.
     */
    private final long downloadId;
    private final ProgressTracker progress;
    private final ProgressObserver observer;
    
    public DownloadMonitor(long downloadId, ProgressTracker progress)
    {
        this.downloadId = downloadId;
        this.progress = progress;
        this.receiver = new DownloadCompleteReceiver();
        this.observer = new ProgressObserver();
    }
    
    /**
     * Call once after construction; both listeners are attached to the application context, so
     * they outlive whatever context started the download.
     */
    public void register()
    {
        getAppContext().registerReceiver(receiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // notifyForDescendants is true so that changes to each download's child URI are delivered
        // to onChange.
        getAppContext().getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/my_downloads"), true, observer);
    }
    
    private Context getAppContext()
    {
        return AndroidEyeApplication.getInstance();
    }
    
    private class ProgressObserver extends ContentObserver
    {
        public ProgressObserver()
        {
            // new Handler() binds to the constructing thread's Looper, which must exist; onChange
            // callbacks are delivered on that thread.
            super(new Handler());
        }
        
        @Override
        public void onChange(boolean selfChange, Uri uri)
        {
            // The last path segment of a per-download URI is its numeric ID; a change reported for
            // the base URI has a non-numeric segment and is logged and ignored.
            long observedDownloadId = -1;
            try
            {
                observedDownloadId = Long.parseLong(uri.getLastPathSegment());
            }
            catch (NumberFormatException e)
            {
                DebugLogger.logDebug(PremiumContentManager.class,
                        "Received progress update with missing download ID");
                return;
            }
            
            if (observedDownloadId == downloadId)
            {
                DownloadManager dm =
                        (DownloadManager) getAppContext().getSystemService(
                                Context.DOWNLOAD_SERVICE);
                Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(observedDownloadId));
                if (cursor.moveToFirst())
                {
                    long total =
                            cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    long downloaded =
                            cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    
                    // Float division of byte counts: 30 of 120 bytes gives 0.25, which the tracker
                    // scales by the current step's weight.
                    progress.setProgress((float) downloaded / total);
                    // Once all bytes are in, the observer stops listening; completion itself is
                    // handled by the broadcast receiver.
                    if (total == downloaded)
                    {
                        getAppContext().getContentResolver().unregisterContentObserver(this);
                    }
                }
                cursor.close();
            }
        }
    }
    
    private class DownloadCompleteReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
            {
                long receivedDownloadId =
                        intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (receivedDownloadId == downloadId)
                {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(receivedDownloadId);
                    DownloadManager dm =
                            (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor cursor = dm.query(query);
                    
                    // Unregistered before the result is inspected, so this receiver handles
                    // exactly one completion for the download, successful or not.
                    context.unregisterReceiver(this);
                    
                    if (cursor.moveToFirst())
                    {
                        boolean success = false;
                        if (isSuccessful(cursor))
                        {
                            Uri downloadUri = dm.getUriForDownloadedFile(receivedDownloadId);
                            ParcelFileDescriptor in = null;
                            File localFile = null;
                            try
                            {
                                in = context.getContentResolver().openFileDescriptor(downloadUri, "r");
                                // The temp copy is named after the last path segment of the
                                // downloaded file's content URI.
                                localFile =
                                        new File(FileUtilities.getTempDirectory(),
                                                downloadUri.getLastPathSegment());
                            }
                            catch (Exception e)
                            {
                            }
                            // Because of short-circuiting, copyDownload runs only when both the
                            // descriptor and the target file were obtained; an exception while
                            // opening leaves one of them null and counts as failure.
                            success =
                                    in != null
                                            && localFile != null
                                            && copyDownload(
                                                    new FileInputStream(in.getFileDescriptor()),
                                                    localFile);
                            if (success)
                            {
                                ContentCopyTask copyTask =
                                        new ContentCopyTask(context, localFile.getPath(), progress);
                                // The temp copy is deleted once the copy task reports, whatever
                                // its outcome.
                                copyTask.addListener(new FileDeleteListener(localFile.getPath()));
                                copyTask.addListener(new ListingRecorder(progress.item));
                                TaskRunner.execute(copyTask, new Void[0]);
                            }
                        }
                        if (success)
                        {
                            // Moves the tracker from the download step to the copy step; the copy
                            // task runs asynchronously, so its progress updates arrive after this.
                            progress.advanceStep();
                        }
                        else
                        {
                            // The failure message names the download's source URI, shortened to 40
                            // characters with an ellipsis in the middle.
                            String uriStr = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                            progress.fail(new IOException(String.format(
                                    "Content '%s' is inaccessible", StringUtils.ellipsize(uriStr,
                                            40, TextUtils.TruncateAt.MIDDLE))));
                        }
                    }
                    else
                    {
                        // The broadcast matched this ID, but DownloadManager returned no row for
                        // it.
                        progress.fail(new Exception(
                                "Download broadcast delivered with invalid ID"));
                    }
                    cursor.close();
                }
            }
        }
        
        private boolean isSuccessful(Cursor cursor)
        {
            return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        }
    }
    
    private static class ListingRecorder
            implements
            Callback<Outcome<com.evvalor.androideye.cloud.content.ContentZipReader.ContentManifest>>
    {
        private final StoreItem item;
        
        public ListingRecorder(StoreItem item)
        {
            this.item = item;
        }
        
        @Override
        public void onResult(
                Outcome<com.evvalor.androideye.cloud.content.ContentZipReader.ContentManifest> result)
        {
            if (result.isSuccess())
            {
                // Each key of the index is an item ID, and its values are the premium video IDs
                // for that item.
                HashMultimap<String, String> index = buildIndex(result.value);
                for (String listingId : index.keySet())
                {
                    // setListings replaces any set stored earlier for the key rather than adding
                    // to it.
                    ListingStore.getInstance().setListings(listingId, index.get(listingId));
                }
            }
        }
        
        private HashMultimap<String, String> buildIndex(ContentManifest result)
        {
            // HashMultimap keeps one copy of each key/value pair, so a premium ID repeated in the
            // manifest is stored once per key.
            HashMultimap<String, String> index = HashMultimap.create();
            for (VideoEntry entry : result.Videos)
            {
                // Entries with a blank premium ID are left out of every listing.
                if (!StringUtils.isBlank(entry.premiumID))
                {
                    addToIndex(index, entry);
                    // Every non-blank premium ID is listed under the purchased item's own ID,
                    // whether or not it is a bundle.
                    index.put(item.ItemId, entry.premiumID);
                }
            }
            return index;
        }
        
        private void addToIndex(HashMultimap<String, String> index, VideoEntry entry)
        {
            if (item instanceof StoreBundle)
            {
                StoreBundle bundle = (StoreBundle) item;
                for (String itemId : bundle.getItemIds())
                {
                    // Only the premium ID is lowercased, so the member item IDs must be lowercase
                    // to match: "Golf-101" becomes "golf-101" and is listed under member "golf".
                    if (entry.premiumID.toLowerCase().startsWith(itemId))
                    {
                        index.put(itemId, entry.premiumID);
                    }
                }
            }
        }
    }
    
    private static class FileDeleteListener
            implements
            Callback<Outcome<com.evvalor.androideye.cloud.content.ContentZipReader.ContentManifest>>
    {
        private final String path;
        
        public FileDeleteListener(String path)
        {
            this.path = path;
        }
        
        @Override
        public void onResult(
                Outcome<com.evvalor.androideye.cloud.content.ContentZipReader.ContentManifest> result)
        {
            // The File.delete result is ignored.
            new File(path).delete();
        }
    }
    
    /**
     * Copies the downloaded data into the file; false when it could not be copied.
     */
    private static boolean copyDownload(java.io.InputStream in, File file)
    {
        try
        {
            FileUtilities.copyStreamToFile(in, file);
            return true;
        }
        catch (IOException e)
        {
            DebugLogger.logErrorWithThrowable(PremiumContentManager.class, e, "Copying the download to %s failed", file);
            return false;
        }
    }
}
