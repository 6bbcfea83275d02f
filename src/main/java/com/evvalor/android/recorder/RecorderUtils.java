package com.evvalor.android.recorder;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Environment;

import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DebugLogger;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for naming recordings, building preference keys and reading recorder settings
 * from the launching intent.
 */
public class RecorderUtils {

    /** Uses the US locale. */
    public static final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US);

    private static long lastTimestamp = 0;

    /**
     * Yields a unique, monotonically-increasing timestamp for use in naming clips, etc.
     * 
     * @return A unique millisecond timestamp.
     */
    static long nextTimestamp() {
        final long nowMS = System.currentTimeMillis();
        final long next = nowMS > lastTimestamp ? nowMS : lastTimestamp+1;
        lastTimestamp = next;
        return next;
    }

    /**
     * Computes a preference key for the given {@code object} and property {@code name}. The
     * result will take the form {@code applicationPackage.Class.propertyName}.
     * 
     * @param ctx Context.
     * @param object Object associated with the key.
     * @param name Property name to associate with the key.
     * @return A key of the form {@code applicationPackage.Class.propertyName}.
     */
    public static String prefKey(final Context ctx, final Object object, final String name) {
        // A Class argument uses its own simple name, so passing Foo.class or a Foo instance gives
        // the same key.
        return String.format("%s.%s.%s",
            ctx.getApplicationContext().getPackageName(),
            object instanceof Class<?> ? ((Class<?>) object).getSimpleName() : object.getClass().getSimpleName(),
            name
        );
    }

    /**
     * @return Formatted timestamp that can be used in filenames, etc.
     */
    public static String formatTimestamp() {
        return timestampFormat.format(new Date(RecorderUtils.nextTimestamp()));
    }

    public static File getOutputFile(final Activity activity) {
        return newFileIn(getOutputDirectory(activity));
    }

    public static File newFileIn(final File outputDir) {
        return new File(outputDir, formatTimestamp()+".mp4");
    }

    /**
     * Falls back to the application package name when the eventBus extra is absent.
     */
    public static String getEventBusId(final Activity activity) {
        return BundleUtils.getString(
            activity.getIntent().getExtras(),
            "com.evvalor.extra.eventBus",
            activity.getApplicationContext().getPackageName()
        );
    }

    /**
     * An outputDirectory extra on the launching intent takes precedence over the shared Movies
     * directory.
     */
    public static File getOutputDirectory(final Activity activity) {
        if (activity.getIntent().hasExtra("com.evvalor.extra.outputDirectory")) {
            return new File(activity.getIntent().getStringExtra("com.evvalor.extra.outputDirectory"));
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    /**
     * Only the first camera is checked, and only the FULL hardware level counts. LEGACY and
     * LIMITED devices, and pre-Lollipop ones, use Camera1.
     */
    public static boolean isCamera2Supported(final Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final CameraManager manager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
            try {
                final String[] cameraIdList = manager.getCameraIdList();
                if (cameraIdList.length > 0) {
                    final CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraIdList[0]);
                    // Unboxing a missing characteristic throws NullPointerException, which is
                    // caught below and treated as unsupported.
                    final int support = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    if (support == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                        DebugLogger.logDebugIfEnabled(RecorderUtils.class, "Defaulting to Camera2");
                        return true;
                    }
                }
            } catch (final CameraAccessException e) {
                // NO OP
            } catch (final NullPointerException e) {
                // NO OP
            }
        }

        DebugLogger.logDebugIfEnabled(RecorderUtils.class, "Defaulting to Camera1");
        return false;
    }
}
