package com.evvalor.androideye;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import com.evvalor.androideye.data.RecordingFilter;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.Checks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Where the app keeps its files, and the file operations the recordings need.
 * <p>
 * Recordings live in a storage location: a directory of the app on one of the device's storage
 * volumes, chosen in the settings (the storage location preference). Under it, footage goes to
 * "Footage", critiques to "Critiques", exports to "Exports" and generated images to "Thumbnails".
 * A recording's files share one base name: the video or critique file, its thumbnail (.jpg) and
 * its audio (.m4a).
 */
public class FileUtilities {

    /**
     * The storage location cannot be written, e.g. because its volume is not mounted.
     */
    public static class StorageUnavailableException extends Exception {
        public StorageUnavailableException(String message) {
            super(message);
        }
    }

    /**
     * Kinds of new files, each with its directory and extension.
     */
    public enum FileType {
        RECORDING("Footage", ".eye"),
        VIDEO("Footage", ".mp4"),
        CRITIQUE("Critiques", ".crt");

        private final String folder;
        private final String extension;

        FileType(String folder, String extension) {
            this.folder = folder;
            this.extension = extension;
        }
    }

    /**
     * Kinds of imported media: a video, or a review (a critique made elsewhere).
     */
    public enum MediaType {
        VIDEO, REVIEW
    }

    public enum Folder {
        RECORDINGS
    }

    public static class Directories {
        /**
         * The footage directory of the selected storage location.
         */
        public static File getRecordingsDirectory() throws StorageUnavailableException {
            return new File(getFootageDirectory(getVideoDirectory(AndroidEyeApplication.getInstance())));
        }
    }

    private static final String FOOTAGE = "Footage";
    private static final String CRITIQUES = "Critiques";
    private static final String EXPORTS = "Exports";
    private static final String THUMBNAILS = "Thumbnails";

    // region storage locations

    /**
     * The app's directories on the device's storage volumes, the primary volume first.
     */
    public static List<File> getStorageVolumes() {
        final List<File> volumes = new ArrayList<>();
        for (File dir : AndroidEyeApplication.getInstance().getExternalFilesDirs(null)) {
            if (dir != null) {
                volumes.add(dir);
            }
        }
        return volumes;
    }

    /**
     * One entry per storage volume: its label and the path of the app's directory on it.
     */
    public static List<RecordingFilter> getStorageLocations() {
        final Context context = AndroidEyeApplication.getInstance();
        final List<RecordingFilter> locations = new ArrayList<>();
        final List<File> volumes = getStorageVolumes();
        for (int i = 0; i < volumes.size(); i++) {
            final String label = i == 0
                                 ? context.getString(R.string.storage_location_internal)
                                 : context.getString(R.string.storage_location_removable, i);
            locations.add(new RecordingFilter(label, volumes.get(i).getPath()));
        }
        return locations;
    }

    /**
     * A URI through which the media framework can read the file: the path's own URI when it is
     * one (content, http), else a file URI.
     */
    public static Uri getAccessibleUri(String path) {
        final Uri uri = Uri.parse(path);
        return uri.getScheme() != null && uri.getScheme().length() > 1 ? uri : Uri.fromFile(new File(path));
    }

    /**
     * The app's directory on the primary volume, or its private files directory when there is no
     * external volume.
     */
    public static String getDefaultStorageLocation(Context context) {
        final File external = context.getExternalFilesDir(null);
        return (external != null ? external : context.getFilesDir()).getPath();
    }

    /**
     * The selected storage location.
     */
    public static String getVideoDirectory(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                                .getString(context.getString(R.string.preference_key_storage_location),
                                           getDefaultStorageLocation(context));
    }

    public static File getStorageDirectory(Context context) {
        return new File(getVideoDirectory(context));
    }

    /**
     * True when the selected storage location is gone and cannot be made again, e.g. when its
     * card was removed.
     */
    public static boolean isStorageMissing(Context context) {
        final File storage = getStorageDirectory(context);
        return !storage.isDirectory() && !storage.mkdirs();
    }

    private static String ensureDirectory(File dir) throws StorageUnavailableException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new StorageUnavailableException("Cannot create " + dir);
        }
        return dir.getPath();
    }

    public static String getFootageDirectory(String storage) throws StorageUnavailableException {
        return ensureDirectory(new File(storage, FOOTAGE));
    }

    public static String getCritiqueDirectory(String storage) throws StorageUnavailableException {
        return ensureDirectory(new File(storage, CRITIQUES));
    }

    /**
     * The footage directory of the selected storage location, ending with a separator.
     */
    public static String getRecordingsPath(Context context) throws StorageUnavailableException {
        return getFootageDirectory(getVideoDirectory(context)) + File.separator;
    }

    public static String getDirectory(Context context, Folder folder) throws StorageUnavailableException {
        switch (folder) {
            case RECORDINGS:
            default:
                return getFootageDirectory(getVideoDirectory(context));
        }
    }

    /**
     * Where exported videos go: "Exports" in the selected storage location.
     */
    public static String getExportPath(Context context) {
        return new File(getVideoDirectory(context), EXPORTS).getPath();
    }

    public static File getThumbnailDirectory(Context context) {
        final File thumbnails = new File(getVideoDirectory(context), THUMBNAILS);
        thumbnails.mkdirs();
        return thumbnails;
    }

    public static File getLogDirectory() {
        final File logs = new File(AndroidEyeApplication.getInstance().getFilesDir(), "logs");
        logs.mkdirs();
        return logs;
    }

    public static File getTempDirectory() {
        return AndroidEyeApplication.getInstance().getCacheDir();
    }

    /**
     * True for a file URI inside the app's own downloads directory.
     */
    public static boolean isInAppDownloads(Context context, Uri uri) {
        final File downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return uri != null && downloads != null && "file".equals(uri.getScheme()) && uri.getPath() != null
               && uri.getPath().startsWith(downloads.getPath() + File.separator);
    }

    // endregion

    // region new files

    /**
     * The current time as used in new file names, e.g. 20240131_154502.
     */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * A path for a new file of the type in the selected storage location, named by the current
     * time; a number is added when that name is taken.
     */
    public static String getNewFilePath(Context context, FileType type) throws StorageUnavailableException {
        final String dir = ensureDirectory(new File(getVideoDirectory(context), type.folder));
        final String base = getTimestamp();
        File file = new File(dir, base + type.extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "_" + i + type.extension);
        }
        return file.getPath();
    }

    /**
     * A path for imported media: a video in the footage directory, a review as a critique file.
     */
    public static String newMediaPath(Context context, MediaType type) throws StorageUnavailableException {
        return getNewFilePath(context, type == MediaType.REVIEW ? FileType.CRITIQUE : FileType.VIDEO);
    }

    /**
     * The audio file that goes with a recording file: the same name with ".m4a".
     */
    public static String getAudioPath(String path) {
        return path == null ? null : removeExtension(path) + ".m4a";
    }

    /**
     * A stored path as a full path: relative paths are taken from the selected storage location.
     */
    public static String resolvePath(String path) {
        if (path == null || new File(path).isAbsolute()) {
            return path;
        }
        return new File(getVideoDirectory(AndroidEyeApplication.getInstance()), path).getPath();
    }

    // endregion

    // region names

    /**
     * The path without the extension of its last segment.
     */
    public static String removeExtension(String path) {
        final int dot = path.lastIndexOf('.');
        final int separator = path.lastIndexOf(File.separatorChar);
        return dot > separator ? path.substring(0, dot) : path;
    }

    public static String getBaseName(File file) {
        return removeExtension(file.getName());
    }

    /**
     * The name with every character that is not a letter, digit, space, dot, dash or underscore
     * replaced by an underscore.
     */
    public static String sanitizeFileName(String name) {
        return name.replaceAll("[^\\p{L}\\p{N} ._-]", "_");
    }

    /**
     * The paths of the files in dir whose names end with the extension.
     */
    public static List<String> listFiles(File dir, String extension) {
        final List<String> paths = new ArrayList<>();
        final File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(extension)) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }

    // endregion

    // region file operations

    /**
     * Deletes the file; a null or empty path, or a file that is not there, gives false.
     */
    public static boolean deleteFile(String path) {
        return path != null && !path.isEmpty() && new File(path).delete();
    }

    /**
     * Moves the file, copying it when a rename cannot (e.g. across volumes). Returns false when
     * the file could not be moved.
     */
    public static boolean moveFile(File from, File to) {
        if (from.renameTo(to)) {
            return true;
        }
        try {
            copyStreamToFile(new FileInputStream(from), to);
        } catch (IOException e) {
            to.delete();
            return false;
        }
        return from.delete();
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[64 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * Copies the stream into the file and closes both.
     */
    public static void copyStreamToFile(InputStream in, File file) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            copyStream(in, out);
        } finally {
            Checks.closeQuietly(in);
            Checks.closeQuietly(out);
        }
    }

    // endregion

    // region diagnostics

    /**
     * A folder of sample data for testing the app on a device: databases to restore and footage
     * to make sample recordings from. It is the "testkit" folder of the app's external files.
     */
    public static class TestKit {
        public static String getPath() {
            final Context context = AndroidEyeApplication.getInstance();
            final File external = context.getExternalFilesDir(null);
            return new File(external != null ? external : context.getFilesDir(), "testkit").getPath();
        }

        public static boolean isPresent() {
            return new File(getPath()).isDirectory();
        }
    }

    /**
     * The number of files under the app's private files directory.
     */
    public static long countPrivateStorageFiles(Context context) {
        return countFiles(context.getFilesDir());
    }

    /**
     * The number of files under the selected storage location.
     */
    public static long countPublicStorageFiles(Context context) {
        return countFiles(getStorageDirectory(context));
    }

    private static long countFiles(File dir) {
        final File[] files = dir.listFiles();
        long count = 0;
        if (files != null) {
            for (File file : files) {
                count += file.isDirectory() ? countFiles(file) : 1;
            }
        }
        return count;
    }

    // endregion
}
