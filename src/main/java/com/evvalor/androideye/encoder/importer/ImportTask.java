package com.evvalor.androideye.encoder.importer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.evvalor.androideye.Caches;
import com.evvalor.androideye.content.LocalVideosDatabaseHelper;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.MemoryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Observable;
import rx.Subscriber;

/**
 * Copies one imported video (a content or file URI, or an http(s) URL) to its recording's file.
 * Subscribing runs the copy on the subscriber's thread and emits the fraction copied, from 0 to 1;
 * the same fractions are published under getName() in Caches.floatsByName for the gallery. A
 * source larger than the space left where the recording goes fails with
 * InsufficientSpaceException before anything is written. A failed copy leaves no file and marks
 * the recording's import failed.
 */
public class ImportTask implements Observable.OnSubscribe<Float> {
    private static final int BUFFER_SIZE = 64 * 1024;

    /** The imports that are copying now, by the id of their recording. */
    private static final java.util.Map<Long, ImportTask> RUNNING = new java.util.concurrent.ConcurrentHashMap<>();

    private final Context context;
    private final Uri source;
    private final Recording recording;

    public ImportTask(Context context, Uri source, Recording recording) {
        this.context = context.getApplicationContext();
        this.source = source;
        this.recording = recording;
    }

    /**
     * The key of this import's progress in Caches.floatsByName: one per recording.
     */
    public String getName() {
        return nameFor(recording.getId());
    }

    /**
     * The progress key of the import into the recording with this id.
     */
    static String nameFor(long recordingId) {
        return "import-" + recordingId;
    }

    @Override
    public void call(Subscriber<? super Float> subscriber) {
        final File destination = new File(recording.getFilePath());
        HttpURLConnection connection = null;
        RUNNING.put(recording.getId(), this);
        try {
            final InputStream in;
            final long size;
            if ("http".equals(source.getScheme()) || "https".equals(source.getScheme())) {
                connection = (HttpURLConnection) new URL(source.toString()).openConnection();
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + source);
                }
                size = connection.getContentLengthLong();
                in = connection.getInputStream();
            } else {
                size = sizeOf(source);
                in = context.getContentResolver().openInputStream(source);
                if (in == null) {
                    throw new IOException("Cannot open " + source);
                }
            }
            try {
                checkSpace(destination, size);
                copy(in, destination, size, subscriber);
            } finally {
                in.close();
            }
            Caches.floatsByName.complete(getName());
            subscriber.onCompleted();
        } catch (IOException | SecurityException e) {
            DebugLogger.logErrorWithThrowable(this, e, "Import of %s failed", source);
            destination.delete();
            RecordingStore.setImportStatus(recording.getId(), LocalVideosDatabaseHelper.ConvertStatus.FAILED);
            Caches.floatsByName.fail(getName(), e);
            subscriber.onError(e);
        } finally {
            RUNNING.remove(recording.getId(), this);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The import that is copying into the recording with this id now, or null.
     */
    public static ImportTask forRecording(long recordingId) {
        return RUNNING.get(recordingId);
    }

    /**
     * The source's length in bytes, or -1 when it cannot be told.
     */
    private long sizeOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        try (AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            return descriptor == null ? -1 : descriptor.getLength();
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /**
     * Throws when a source of known size does not fit in the space left where the file goes.
     */
    static void checkSpace(File destination, long size) throws InsufficientSpaceException {
        File directory = destination.getParentFile();
        directory.mkdirs();
        if (size > 0 && size > MemoryUtils.getAvailableBytes(directory.getPath())) {
            throw new InsufficientSpaceException();
        }
    }

    private void copy(InputStream in, File destination, long size, Subscriber<? super Float> subscriber) throws IOException {
        publish(subscriber, 0f);
        try (OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            long copied = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                if (subscriber.isUnsubscribed()) {
                    throw new IOException("Import cancelled");
                }
                out.write(buffer, 0, count);
                copied += count;
                if (size > 0) {
                    publish(subscriber, Math.min(1f, copied / (float) size));
                }
            }
        }
        publish(subscriber, 1f);
    }

    private void publish(Subscriber<? super Float> subscriber, float progress) {
        Caches.floatsByName.publish(getName(), progress);
        subscriber.onNext(progress);
    }
}
