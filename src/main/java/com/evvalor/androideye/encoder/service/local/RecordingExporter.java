package com.evvalor.androideye.encoder.service.local;

import android.content.Context;
import android.net.Uri;

import com.evvalor.android.androidmedia.MediaScannerUtils;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper.ConvertStatus;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingStore;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;

/**
 * Makes the shareable copy of a recording (its export) in the exports folder, as its profile
 * says, and keeps the recording's export path and status up to date: IN_PROGRESS while it runs,
 * then COMPLETE, FAILED or CANCELED. The finished file is added to the media store.
 */
public class RecordingExporter
{
    /**
     * What an export of one kind of recording is made from, and how large it is.
     */
    public interface Profile
    {
        /**
         * The video to export, or null when there is none yet.
         */
        String getSourcePath(Recording recording);

        /**
         * The longer side of the exported video; a smaller video keeps its size.
         */
        int getMaxLength();
    }

    private final Context context;
    private Recording recording;

    public RecordingExporter(Context context, Recording recording)
    {
        this.context = context.getApplicationContext();
        this.recording = recording;
    }

    /**
     * The recording as it is stored after the last export, with its new status.
     */
    public Recording getRecording()
    {
        return recording;
    }

    /**
     * Where the export of a recording goes: its title and id, in the exports folder.
     */
    public static File exportFileFor(Context context, Recording recording)
    {
        String name = FileUtilities.sanitizeFileName(recording.getTitle()) + "_" + recording.getId() + ".mp4";
        return new File(FileUtilities.getExportPath(context), name);
    }

    /**
     * Runs the export on the subscribing thread, emitting progress from 0 to 1. Unsubscribing stops
     * it and marks the export CANCELED.
     */
    public Observable<Float> export(final Profile profile)
    {
        return Observable.create(new Observable.OnSubscribe<Float>()
        {
            @Override
            public void call(Subscriber<? super Float> subscriber)
            {
                run(profile, subscriber);
            }
        });
    }

    private void run(Profile profile, final Subscriber<? super Float> subscriber)
    {
        final long id = recording.getId();
        RecordingStore.setExportStatus(id, ConvertStatus.IN_PROGRESS);
        final File output = exportFileFor(context, recording);
        final Throwable[] failure = new Throwable[1];
        try
        {
            String sourcePath = profile.getSourcePath(recording);
            if (sourcePath == null || !new File(sourcePath).exists())
            {
                throw new IOException("Nothing to export for " + id);
            }
            File folder = output.getParentFile();
            if (folder != null && !folder.exists() && !folder.mkdirs())
            {
                throw new IOException("Can't create " + folder);
            }

            Subscriber<Float> transcode = new Subscriber<Float>()
            {
                @Override
                public void onNext(Float progress)
                {
                    subscriber.onNext(progress);
                }

                @Override
                public void onError(Throwable e)
                {
                    failure[0] = e;
                }

                @Override
                public void onCompleted()
                {
                }
            };
            // Unsubscribing from the export stops the transcode too.
            subscriber.add(transcode);
            Observable.create(new VideoTranscoder(context, Uri.fromFile(new File(sourcePath)), output,
                                                  profile.getMaxLength(), profile.getMaxLength(), 0, -1))
                .subscribe(transcode);
            if (subscriber.isUnsubscribed())
            {
                RecordingStore.setExportStatus(id, ConvertStatus.CANCELED);
                output.delete();
                recording = reload(id);
                return;
            }
            if (failure[0] != null)
            {
                output.delete();
                throw failure[0];
            }

            RecordingStore.setExportPath(id, output.getPath());
            RecordingStore.setExportStatus(id, ConvertStatus.COMPLETE);
            recording = reload(id);
            // The media scanner lists the file, so other apps can open and share it.
            MediaScannerUtils.scanFile(context, Uri.fromFile(output), "video/mp4");
            subscriber.onCompleted();
        }
        catch (Throwable e)
        {
            RecordingStore.setExportStatus(id, ConvertStatus.FAILED);
            recording = reload(id);
            if (!subscriber.isUnsubscribed())
            {
                subscriber.onError(e);
            }
        }
    }

    private Recording reload(long id)
    {
        Recording stored = RecordingStore.getRecordingById(id);
        return stored != null ? stored : recording;
    }
}
