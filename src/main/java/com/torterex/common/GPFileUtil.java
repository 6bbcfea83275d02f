/*
 * Gathers file helpers: storage-state checks, recursive delete, stream and file copying, saving a
 * Bitmap as JPEG, hashing, free-space queries and native library loading. Native loading first
 * tries System.loadLibrary and, on failure, picks an ABI folder under the assets libs directory,
 * copies the library into the app's private files libs folder and loads it by absolute path.
 * Copying funnels through copyFile, which moves bytes in 1024-byte chunks and leaves opening and
 * closing the streams to its callers. The class holds no mutable state and every method is static.
 */
package com.torterex.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;

public class GPFileUtil {

    /**
     * Tag passed to every Log call in this class.
     */
    public static final String TAG = GPFileUtil.class.getSimpleName();

    /**
     * Readable accepts both the mounted and the mounted-read-only states, while
     * isExternalStorageWritable below accepts only MEDIA_MOUNTED.
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageWritable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static void deleteFile(File file) {
        // Children are removed depth-first before the directory itself, since File.delete only
        // removes an empty directory.
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                deleteFile(f);
            }
        }

        // rename to a unique name, then delete
        File nonce = new File(file.getAbsolutePath() + System.currentTimeMillis());
        // The new name is the full path with the millisecond clock digits appended, so a file
        // named cache becomes cache followed by those digits in the same folder.
        file.renameTo(nonce);

        nonce.delete();
    }

    public static void saveToFile(Bitmap bitmap, File destination) {
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(destination));
            // Encodes as JPEG at quality 100, the highest setting; IOExceptions from opening,
            // flushing or closing are only printed, never thrown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies src into dst and returns true, or false if opening, reading or writing fails. Closing
     * the BufferedInputStream also closes src, so the caller must not reuse it; errors while
     * closing are ignored.
     */
    public static boolean savefile(InputStream src, File dst) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(src);
            bos = new BufferedOutputStream(new FileOutputStream(dst));
            final byte[] buffer = new byte[1024];
            int read;
            int totalBytes = 0;
            while ((read = bis.read(buffer)) != -1 ) {
                bos.write(buffer, 0, read);
                totalBytes += read;
            }
            bos.flush();
            Log.d(TAG, "wrote bytes: " + totalBytes + ", to " + dst.getPath());
            return true;
        } catch (IOException e) {
            Log.w(TAG, "failed to save file: " + dst.getPath(), e);
            return false;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Names both the asset subfolder holding per-ABI libraries and the folder under getFilesDir()
     * that the chosen library is copied into.
     */
    private static final String LIBS_DIRECTORY = "libs";

    /**
     * Returns true only when System.loadLibrary succeeds; on a LinkageError it falls back to the
     * assets and returns false even if that fallback loads the library. A failed fallback surfaces
     * as an UnsatisfiedLinkError thrown out of this method.
     */
    public static boolean loadLibrary(Context context, String name) {
        boolean loaded = true;
        try {
            System.loadLibrary(name);
        } catch (LinkageError e) {
            loaded = false;
            loadLibraryFromAssets(context, name);
        }

        return loaded;
    }

    /**
     * Each entry name listed under assets/libs is taken as a shipped ABI, such as armeabi-v7a; on
     * IOException the set is empty, which makes loadLibraryFromAssets throw.
     */
    private static HashSet<String> getSupportedAbis(Context context) {
        AssetManager assetManager = context.getAssets();
        HashSet<String> supportedAbis = new HashSet<>();
        try {
            for (String libDir : assetManager.list("libs")) {
                supportedAbis.add(libDir);
            }
        } catch (IOException e) {
            // ignore
        }
        return supportedAbis;
    }

    private static void loadLibraryFromAssets(Context context, String name) {
        // get cpu arch and try to load library
        String arch;
        HashSet<String> supportedAbis = getSupportedAbis(context);
        // The primary ABI is preferred over the secondary; if neither has a folder in assets the
        // library cannot be loaded this way.
        if (supportedAbis.contains(Build.CPU_ABI)) {
            arch = Build.CPU_ABI;
        } else if(supportedAbis.contains(Build.CPU_ABI2)){
            arch = Build.CPU_ABI2;
        } else {
            throw new UnsatisfiedLinkError(name + " unsupported abi");
        }

        try {
            // For name foo and ABI arm64-v8a this opens libs/arm64-v8a/libfoo.so, since
            // System.mapLibraryName adds the platform prefix and suffix.
            loadLibraryFromAsset(context, LIBS_DIRECTORY + "/" + arch + "/" + System.mapLibraryName(name));
        } catch (IOException e) {
            throw new UnsatisfiedLinkError(name);
        }
    }

    public static void loadLibraryFromAsset(Context context, String libFilePathInAssets) throws IOException {
        // An empty or null path is rejected up front with an IOException instead of being passed
        // to AssetManager.
        if (TextUtils.isEmpty(libFilePathInAssets)) {
            throw new IOException("file not found: " + libFilePathInAssets);
        }

        Log.i(TAG, "loadLibraryFromAsset " + libFilePathInAssets);

        AssetManager am = context.getAssets();

        InputStream is = new BufferedInputStream(am.open(libFilePathInAssets));

        File libsDir = new File(context.getFilesDir(), LIBS_DIRECTORY);
        libsDir.mkdirs();
        // Only the part after the last slash names the copy, so libs/arm64-v8a/libfoo.so lands at
        // files/libs/libfoo.so and overwrites any earlier copy of that name.
        File libFile = new File(libsDir, libFilePathInAssets.substring(libFilePathInAssets.lastIndexOf("/") + 1));
        String filePath = libFile.getAbsolutePath();

        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(libFile));
            copyFile(is, os);
        } finally {
            // Both streams are closed before System.load, and closing the buffered output flushes
            // it, so the file is complete on disk when the loader reads it.
            is.close();
            if (os != null) {
                os.close();
            }
        }

        System.load(filePath);

        Log.i(TAG, "loaded " + filePath);
    }

    /**
     * Copies until read returns -1, in chunks of up to 1024 bytes; it neither flushes nor closes
     * either stream, so callers own both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Any IOException from opening or copying propagates after both streams are closed; failures
     * while closing are only logged.
     */
    public static void copy(File src, File dst) throws IOException {
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        try {
            is = new BufferedInputStream(new FileInputStream(src));
            os = new BufferedOutputStream(new FileOutputStream(dst));
            copyFile(is, os);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    public static void rename(File from, File to) throws IOException {

        // If copy throws, deleteFile never runs, so the source file remains after a failed
        // fallback.
        if (!from.renameTo(to)) {
            // rename failed, fall back to copy and delete
            GPFileUtil.copy(from, to);
            GPFileUtil.deleteFile(from);
        }
    }

    public static void readFile(Uri uri, ByteBuffer buffer) throws IOException {
        FileInputStream in = null;
        FileChannel ch = null;
        try {
            in = new FileInputStream(uri.getPath());
            ch = in.getChannel();
            // A single read fills at most buffer.remaining() bytes and advances the buffer's
            // position, so a file longer than that is read only in part.
            ch.read(buffer);
        } finally {
            if (ch != null) {
                try {
                    ch.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the SHA-1 of everything remaining in the stream as lowercase hex, and hands the
     * stream to GPStreamUtil.closeQuietly whether hashing succeeds or throws.
     */
    public static String getSha(InputStream is) throws IOException, NoSuchAlgorithmException {
        try {
            MessageDigest digester = MessageDigest.getInstance("sha1");
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                digester.update(buffer, 0, count);
            }
            return GPTextUtil.bytesToHex(digester.digest()).toLowerCase(Locale.ENGLISH);
        } finally {
            GPStreamUtil.closeQuietly(is);
        }
    }

    public static long getAvailableSpace(String path) {
        StatFs stat = new StatFs(path);
        // When the JellyBean MR2 check fails, blocks times block size is computed in long:
        // 1,000,000 blocks of 4096 bytes is 4,096,000,000, beyond the int maximum of
        // 2,147,483,647.
        return VersionUtil.hasJellyBeanMR2() ? stat.getAvailableBytes() : (long)stat.getAvailableBlocks()*(long)stat.getBlockSize();
    }

    /**
     * Builds a name that differs per call: the current millisecond time is prefixed to the base
     * name before hashing, and the extension from the last dot is kept. For photo.jpg the MD5 of
     * the time digits plus photo is hex-encoded and .jpg appended; for a.tar.gz only .gz is kept;
     * for README the extension is empty.
     */
    public static String hashFilename(String filename) {

        // break into file name and extension
        final String fileExt;
        final String nameToHash;

        int dotIndx = filename.lastIndexOf('.');
        if (dotIndx >= 0) {
            String fileBase = filename.substring(0, dotIndx);
            // keep the extension intact
            fileExt = filename.substring(dotIndx);
            // just hash fileBase filename
            nameToHash = System.currentTimeMillis() + fileBase;
        } else {
            // just hash the whole filename
            fileExt = "";
            nameToHash = System.currentTimeMillis() + filename;
        }

        String safeName;
        // convert to md5 hash
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII names hash according to
            // that charset.
            byte[] filenameBytes = nameToHash.getBytes();
            byte[] md5 = digest.digest(filenameBytes);
            safeName = GPTextUtil.bytesToHex(md5);
            safeName = safeName + fileExt;
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the unhashed time-plus-name string is used instead, cut to its first 64
            // characters when longer.
            safeName = nameToHash;
            // max size 64
            if (safeName.length() > 64) {
                safeName = safeName.substring(0, 64) + fileExt;
            }
        }
        return safeName;
    }
}
