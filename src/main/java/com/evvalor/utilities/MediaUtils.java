package com.evvalor.utilities;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Helpers for reading media metadata and for turning content or document Uris into file system
 * paths. Every MediaMetadataRetriever created here is either released before returning or handed
 * to the caller, who must then release it.
 */
public class MediaUtils {

    /**
     * Plain holder for width and height in pixels and duration in milliseconds, as the retriever
     * reports them.
     */
    public static class MediaInfo {

        public int width;
        public int height;
        public int duration;

        public MediaInfo(int width, int height, int duration) {
            this.width = width;
            this.height = height;
            this.duration = duration;
        }
    }

    private static String externalStorageAuthority = "com.android.externalstorage.documents";
    private static String downloadsAuthority = "com.android.providers.downloads.documents";
    private static String mediaDocumentsAuthority = "com.android.providers.media.documents";
    private static String publicDownloadsUri = "content://downloads/public_downloads";
    private static String audioType = "audio";
    private static String imageType = "image";
    private static String videoType = "video";
    private static String primaryVolume = "primary";
    private static String contentScheme = "content";

    /**
     * Create and return a MediaMetadataRetriever that points to a file, or return null otherwise.
     * <p>
     * Note: callers are responsible for releasing the retriever (or wrapping this in a subclass
     * that releases the retriever on calls to release()).
     */
    public static MediaMetadataRetriever createRetriever(String path) throws IOException {
        // Null paths, missing files and empty files are rejected before a retriever is created.
        // File.length() is 0 for a file that does not exist.
        if(!isValidFile(path)) {
            return null;
        }
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // On failure the retriever is released here, because the caller receives null and has no
        // handle to release it.
        try {
            retriever.setDataSource(path);
            return retriever;
        }
        catch(RuntimeException e) {
            // When setDataSource fails, android throws a RuntimeException. When it succeeds, it's
            // safe to return the retriever up the call stack for use, or to be released.
            retriever.release();
            return null;
        }
    }

    /**
     * Create and return a MediaMetadataRetriever that points to a video file, or return
     * null otherwise.
     * <p>
     * Note: callers are responsible for releasing the retriever (or wrapping this in a subclass
     * that releases the retriever on calls to release()).
     */
    public static MediaMetadataRetriever createVideoRetriever(String path) throws IOException {
        final MediaMetadataRetriever retriever = createRetriever(path);
        if(retriever != null) {
            // HAS_VIDEO is null when the source has no video track, for example an audio-only
            // file. The retriever is released because null is returned.
            if(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) != null) {
                return retriever;
            }
            else {
                retriever.release();
            }
        }
        return null;
    }

    /**
     * Create and return a MediaMetadataRetriever that points to an audio file, or return
     * null otherwise.
     * <p>
     * Note: callers are responsible for releasing the retriever (or wrapping this in a subclass
     * that releases the retriever on calls to release()).
     */
    public static MediaMetadataRetriever createAudioRetriever(String path) throws IOException {
        final MediaMetadataRetriever retriever = createRetriever(path);
        if(retriever != null) {
            // Same check for an audio track, so a video without sound yields null.
            if(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null) {
                return retriever;
            }
            else {
                retriever.release();
            }
        }
        return null;
    }

    /**
     * Return true if the file at path has audio, false if it does not or if it isn't a media file.
     */
    public static boolean hasAudio(String path) throws IOException {
        // If we're not able to create an audio retriever for a file, it doesn't have audio.
        final MediaMetadataRetriever audioRetriever = createAudioRetriever(path);
        // The retriever is only used as a probe, so it is released right away.
        if(audioRetriever != null) {
            audioRetriever.release();
            return true;
        }
        return false;
    }

    public static boolean isValidFile(String path) {
        return path != null && new File(path).length() > 0;
    }

    /**
     * Returns null unless width, height and duration are all present and numeric. Integer.parseInt
     * throws NumberFormatException on a null string, so an audio-only source yields null.
     */
    private static MediaInfo readMediaInfo(MediaMetadataRetriever retriever) {
        if(retriever != null) {
            try {
                String widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                int width = Integer.parseInt(widthString);
                int height = Integer.parseInt(heightString);
                int duration = Integer.parseInt(durationString);

                return new MediaInfo(width, height, duration);
            }
            catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Retrieve important info about a media file such as width, height, and duration.
     *
     * @param path Path to a media file.
     * @return Information about the media file.
     */
    public static MediaInfo getMediaInfo(String path) {
        try {
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The finally block releases the retriever only after readMediaInfo has produced
                // the return value. Any RuntimeException from setDataSource or extraction becomes
                // null.
                retriever.setDataSource(path, new LinkedHashMap());
                return readMediaInfo(retriever);
            }
            catch (RuntimeException e) {
                return null;
            }
            finally {
                retriever.release();
            }
        }
        catch (IOException e) {
            // Rethrows the checked IOException without declaring it. The throw keyword is only
            // there for the compiler, since sneakyThrow never returns.
            throw sneakyThrow(e);
        }
    }

    /**
     * Retrieve important info about a media file such as width, height, and duration.
     *
     * @param context The environment
     * @param uri Uri to a media file.
     * @return Information about the media file.
     */
    public static MediaInfo getMediaInfo(Context context, Uri uri) {
        try {
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Same as the path overload: the retriever is released in finally, and any
                // RuntimeException gives null.
                retriever.setDataSource(context, uri);
                return readMediaInfo(retriever);

            }
            catch (RuntimeException e) {
                return null;
            }
            finally {
                retriever.release();
            }
        }
        catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Retrieve the info of a local media file that may hold only audio: its duration, with a
     * width and height of 0 when it has no video.
     *
     * @param path Path to a local media file.
     * @return Information about the media file, or null if it cannot be read.
     */
    public static MediaInfo getMediaInfoFromAudio(String path) {
        try {
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                return new MediaInfo(width == null ? 0 : Integer.parseInt(width), height == null ? 0 : Integer.parseInt(height), duration);
            }
            catch (RuntimeException e) {
                return null;
            }
            finally {
                retriever.release();
            }
        }
        catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Retrieve important info about a video file such as width, height, and duration.
     *
     * @param path Path to a video file.
     * @return Information about the video file or null if the file has no video.
     */
    public static MediaInfo getMediaInfoFromVideo(String path) {
        try {
            // Null here covers both invalid files and sources without video, and there is no
            // retriever to release in that case.
            MediaMetadataRetriever retriever = createVideoRetriever(path);
            if(retriever != null) {
                try {
                    return readMediaInfo(retriever);
                }
                finally {
                    retriever.release();
                }
            }
            return null;
        }
        catch (IOException e) {
            throw sneakyThrow(e);
        }
    }


    /**
     * Convert the Uri into a file path
     *
     * @param context The environment
     * @param uri An Uri that holds the file path.
     * @return A string containing the file path.
     */
    public static String resolveUriToFilePath(Context context, Uri uri) {
        DebugLogger.logDebugIfEnabled(MediaUtils.class, "resolveUriToFilePath - Uri: %s", uri);
        DebugLogger.logDebugIfEnabled(MediaUtils.class, "uri.getPath() = %s", uri.getPath());

        // An existing path is returned as is. This covers file Uris and any Uri whose path happens
        // to name a file. A non-content Uri whose path does not exist yields null.
        if(uri.getPath() != null && new File(uri.getPath()).exists()) {
            DebugLogger.logDebugIfEnabled(MediaUtils.class, "Using uri.getPath()");
            return uri.getPath();
        }
        // MediaStore (and general)
        else if(TextUtils.equals(uri.getScheme(), contentScheme)) {
            return getDocumentFilePath(context, uri);
        }
        return null;
    }

    /**
     * Convert the Uri into a file path
     *
     * @param context The environment
     * @param uri An Uri that holds the file path.
     * @return A string containing the file path.
     */
    public static String getDocumentFilePath(Context context, Uri uri) {
        // DocumentProvider
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT &&
                DocumentsContract.isDocumentUri(context, uri)) {

            final String authority = uri.getAuthority();
            final String documentId = DocumentsContract.getDocumentId(uri);

            if(StringUtils.isBlank(documentId)) {
                // Skip the provider specific lookups when documentId is blank.
                return queryColumn(context, uri, MediaStore.MediaColumns.DATA, null, null);
            }

            // ExternalStorageProvider
            if(StringUtils.equalsIgnoreCase(authority, externalStorageAuthority)) {
                // Ids such as "primary:DCIM/a.jpg" map to the external storage directory plus
                // "DCIM/a.jpg". Only split[1] is used, so text after a second colon is dropped.
                // Ids without a colon, or for other volumes, fall through to the final query.
                String[] split = documentId.split(":");
                if(split.length > 1) {
                    String volume = split[0];
                    String subPath = split[1];
                    if(StringUtils.equalsIgnoreCase(volume, primaryVolume)) {
                        return String.format(Locale.US, "%s/%s", Environment.getExternalStorageDirectory(), subPath);
                    }
                }
            }
            // DownloadsProvider
            else if(StringUtils.equalsIgnoreCase(authority, downloadsAuthority)) {
                try {
                    Uri downloadsUri = ContentUris.withAppendedId(Uri.parse(publicDownloadsUri), Long.valueOf(documentId));
                    return queryColumn(context, downloadsUri, MediaStore.MediaColumns.DATA, null, null);
                }
                catch(NumberFormatException e) {
                    // Ids that are not plain numbers fall through to the final query.
                }
            }
            // MediaProvider
            else if(StringUtils.equalsIgnoreCase(authority, mediaDocumentsAuthority)) {
                // Ids such as "image:42" become a query on the image collection with _id = 42.
                // Types other than audio, image or video fall through to the final query.
                String[] split = documentId.split(":");
                if(split.length > 1) {
                    String type = split[0];
                    String _id = split[1];

                    Uri mediaUri = getContentUriForType(type);
                    if(mediaUri != null) {
                        return queryColumn(context, mediaUri, MediaStore.MediaColumns.DATA, BaseColumns._ID + "=?", new String[] { _id });
                    }
                }
            }
        }
        // Reached on devices before KITKAT, for non-document Uris, and for document Uris that no
        // branch above resolved.
        return queryColumn(context, uri, MediaStore.MediaColumns.DATA, null, null);
    }

    /**
     * Matching ignores case. Any other type gives null so the caller can fall back.
     */
    public static Uri getContentUriForType(String type) {
        if(StringUtils.equalsIgnoreCase(type, audioType)) {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        else if(StringUtils.equalsIgnoreCase(type, imageType)) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        else if(StringUtils.equalsIgnoreCase(type, videoType)) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        return null;
    }

    /**
     * Returns the column value of the first row only, or null when there is no cursor or no row.
     * getColumnIndexOrThrow throws IllegalArgumentException if the provider omits the column.
     * Exceptions from query propagate, and the cursor is closed in every case.
     */
    public static String queryColumn(Context context, Uri uri, String columnName, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String result = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { columnName }, selection, selectionArgs, null);
            if(cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
            }
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the checked exception escapes
        // without a throws clause. The return type exists only so callers can write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
