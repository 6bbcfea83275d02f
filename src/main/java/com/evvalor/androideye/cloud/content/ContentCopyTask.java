/*
 * Unpacks a downloaded premium content zip in the background: it opens the archive and its JSON
 * manifest, then for each listed video copies the file into the app's private "premium-content"
 * directory. For each video it also finds or creates the matching recording, applies the tags and
 * title, copies the thumbnail and extracts the audio. After each video, progress is reported to
 * the shared ProgressTracker as the fraction of videos done. On completion the tracker either
 * advances to its next step or is failed with the error. The Outcome carrying the manifest is the
 * task result that listeners added through CallbackAsyncTask receive.
 */
package com.evvalor.androideye.cloud.content;

import android.content.Context;
import android.net.Uri;

import com.evvalor.androideye.cloud.content.ContentZipReader.ContentManifest;
import com.evvalor.androideye.cloud.content.ContentZipReader.VideoEntry;
import com.evvalor.androideye.cloud.content.ContentZipReader.ZipContent;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.android.androidmedia.AudioExtractor;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.FileCopier;
import com.evvalor.utilities.task.CallbackAsyncTask;
import com.evvalor.utilities.task.Outcome;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentCopyTask extends CallbackAsyncTask<Void, Float, Outcome<ContentManifest>>
{
    private final Context context;
    private final String filePath;
    /**
     * The tracker created in PremiumContentManager.startDownload, shared with the listing and
     * download steps; this task drives its copying step.
     */
    private final ProgressTracker progress;
    
    public ContentCopyTask(Context context, String filePath, ProgressTracker progress)
    {
        this.context = context;
        this.filePath = filePath;
        this.progress = progress;
    }
    
    @Override
    protected Outcome<ContentManifest> doInBackground(Void... parms)
    {
        try
        {
            ZipContent zipContent = new ContentZipReader().openContent(filePath);
            // Held as a float so the division below is not integer division: 4 videos give 0.25,
            // 0.5, 0.75 and 1.0. An empty list reports no progress and still returns the manifest.
            final float totalCount = zipContent.manifest.Videos.size();
            try
            {
                for (int i = 0; i < totalCount; ++i)
                {
                    // An IOException on any video ends the loop and becomes the error Outcome;
                    // videos already copied and their recordings stay in place.
                    copyVideo(context, zipContent, zipContent.manifest.Videos.get(i));
                    publishProgress((float)(i + 1) / totalCount);
                }
            }
            finally
            {
                // Closed in finally so the archive is released even when a copy throws; the
                // manifest stays usable afterwards because ZipContent parsed it in its
                // constructor.
                zipContent.close();
            }
            return new Outcome<ContentManifest>(zipContent.manifest);
        }
        catch (IOException e)
        {
            return new Outcome<ContentManifest>(e);
        }
    }
    
    @Override
    protected void onProgressUpdate(Float... values)
    {
        // Runs on the UI thread; each publishProgress call passes a single value, so only the
        // first is read.
        progress.setProgress(values[0]);
    }
    
    @Override
    protected void onPostExecute(Outcome<ContentManifest> result)
    {
        super.onPostExecute(result);
        if (result.isSuccess())
        {
            progress.advanceStep();
        }
        else
        {
            progress.fail(result.error);
        }
    }
    
    private void copyVideo(Context context, ZipContent source, VideoEntry videoEntry)
            throws IOException
    {
        // Mode 0 is Context.MODE_PRIVATE; getDir creates the directory if it does not exist yet.
        File contentDir = context.getDir("premium-content", 0);
        // fileInDirectory throws for a manifest file name that resolves outside contentDir, such
        // as one starting with "../", and that fails the whole task.
        File videoCopy = fileInDirectory(contentDir, videoEntry.filename);
        DebugLogger.logDebug(PremiumContentManager.class, "Copying %s%s -> %s", source.prefix,
                videoEntry.filename, videoCopy.getPath());
        copyAndClose(source.openStream(videoEntry.filename), videoCopy);
        
        // The recording is looked up by the entry's premium ID and given the path of the local
        // copy.
        Recording recording = RecordingStore.findOrCreateByPremiumId(videoCopy.getPath(),
                videoEntry.premiumID);
        
        recording.setTags(this.context, videoEntry.tags, false);
        RecordingStore.renameRecording(recording.getId(), videoEntry.title, false);
        // A missing thumbnail is tolerated: only the FileNotFoundException that openStream throws
        // for an absent entry is caught and logged, while other IOExceptions still fail the task.
        try
        {
            DebugLogger.logDebug(PremiumContentManager.class, "Copying %s%s -> %s", source.prefix,
                    videoEntry.thumbnail, recording.getThumbnail());
            copyAndClose(source.openStream(videoEntry.thumbnail), new File(recording.getThumbnail()));
        }
        catch (FileNotFoundException e)
        {
            DebugLogger.logError(PremiumContentManager.class, "Thumbnail %s%s missing", source.prefix,
                    videoEntry.thumbnail);
        }
        
        DebugLogger.logDebug(PremiumContentManager.class, "Extracting audio %s -> %s",
                videoCopy.getPath(), recording.getAudioPath());
        // Audio comes from the local copy made above, not from the zip, and is written to the
        // recording's audio path.
        AudioExtractor.extractAudio(context, Uri.fromFile(new File(videoCopy.getPath())),
                recording.getAudioPath());
    }
    
    /**
     * Copies the stream into the file, closing both whatever happens.
     */
    private static void copyAndClose(InputStream in, File target) throws IOException
    {
        // The outer finally closes the input even when the FileOutputStream constructor throws, so
        // the zip entry stream opened by the caller is never left open.
        try
        {
            OutputStream out = new FileOutputStream(target);
            try
            {
                FileCopier.copy(in, out);
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
        }
    }

    private static File fileInDirectory(File dir, String name) throws IOException
    {
        File file = new File(dir, name);
        // The trailing separator keeps a sibling such as ".../premium-content2/a.mp4" from passing
        // the prefix test against ".../premium-content".
        String dirPath = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(dirPath))
        {
            throw new IOException(String.format("Invalid content file name: %s", name));
        }
        return file;
    }
}
