/*
 * Makes the user grant a screen's permissions before that screen opens. createIntent packs the
 * next intent and the RequestedPermission list into extras, and onCreate reads them back into the
 * permissions field, which every later step reads. Requests run in two stages: first the ordinary
 * runtime permissions through the system dialog, then WRITE_SETTINGS through the system settings
 * screen, because that permission cannot be granted from the dialog. Each stage's callback either
 * calls requestMissing again or ends in finishWithResult, which alone decides the outcome and
 * closes the screen.
 */
package com.evvalor.androideye;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.evvalor.androideye.data.Recording;
import com.evvalor.utilities.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions a screen needs before it opens. When every required permission is
 * granted the wrapped intent is started (or, with none, RESULT_OK is returned); otherwise the
 * rationale of the first refused one is shown and the screen does not open.
 */
public class PermissionsActivity extends AppCompatActivity {
    /**
     * Holds the Intent to start once permissions are settled; finishWithResult reads it back as a
     * Parcelable.
     */
    private static final String EXTRA_NEXT = "com.evvalor.androideye.PermissionsActivity.NEXT";
    /**
     * Holds the permissions as a Serializable ArrayList, which is why RequestedPermission
     * implements Serializable.
     */
    private static final String EXTRA_PERMISSIONS = "com.evvalor.androideye.PermissionsActivity.PERMISSIONS";
    /**
     * The two request codes tell the dialog's callback apart from the settings screen's result.
     */
    private static final int REQUEST_PERMISSIONS = 116;
    private static final int REQUEST_WRITE_SETTINGS = 117;

    /**
     * Set in onCreate and never null after it; empty when the caller gave no permissions.
     */
    private ArrayList<RequestedPermission> permissions;

    /**
     * The varargs are copied into an ArrayList so that onCreate can cast the extra back to that
     * type. With no permissions, the screen simply starts next.
     */
    public static Intent createIntent(Context context, Intent next, RequestedPermission... permissions) {
        ArrayList<RequestedPermission> list = new ArrayList<>();
        for (RequestedPermission permission : permissions) {
            list.add(permission);
        }
        return new Intent(context, PermissionsActivity.class)
                .putExtra(EXTRA_NEXT, next)
                .putExtra(EXTRA_PERMISSIONS, list);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unchecked cast matches the type that createIntent stores.
        permissions = (ArrayList<RequestedPermission>) getIntent().getSerializableExtra(EXTRA_PERMISSIONS);
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
        // Only on first creation: after recreation, the dialog or settings screen is already
        // showing, and its result still reaches the callbacks below.
        if (savedInstanceState == null) {
            requestMissing();
        }
    }

    /**
     * Lists the runtime permissions still to ask for: needed, not yet held, and not
     * WRITE_SETTINGS. Required and optional ones are both included.
     */
    private List<String> missingRuntimePermissions() {
        List<String> missing = new ArrayList<>();
        for (RequestedPermission permission : permissions) {
            if (permission.isNeeded(this) && !Manifest.permission.WRITE_SETTINGS.equals(permission.permission)
                    && !PermissionUtils.hasPermission(this, permission.permission)) {
                missing.add(permission.permission);
            }
        }
        return missing;
    }

    /**
     * WRITE_SETTINGS is checked on its own, and only after every runtime permission is settled.
     */
    private boolean needsWriteSettings() {
        for (RequestedPermission permission : permissions) {
            if (Manifest.permission.WRITE_SETTINGS.equals(permission.permission) && permission.isNeeded(this)
                    && !PermissionUtils.hasPermission(this, permission.permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the next stage in a fixed order: the runtime dialog, then the settings screen, then the
     * final decision.
     */
    private void requestMissing() {
        List<String> missing = missingRuntimePermissions();
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        } else if (needsWriteSettings()) {
            // The package: URI opens the settings page for this app only.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getPackageName())), REQUEST_WRITE_SETTINGS);
        } else {
            finishWithResult();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] requested, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requested, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // Ends when any permission is still missing after the dialog, or when grantResults is
            // empty because the request was interrupted. Only when all were granted does it go on;
            // requestMissing then reaches the WRITE_SETTINGS step or finishes.
            if (!missingRuntimePermissions().isEmpty() || grantResults.length == 0) {
                finishWithResult();
            } else {
                requestMissing();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            // The settings screen's result code is ignored, because finishWithResult checks the
            // permission itself.
            finishWithResult();
        }
    }

    /**
     * Opens the wrapped screen when every required permission is granted; says why it cannot
     * otherwise.
     */
    private void finishWithResult() {
        // Only required permissions can block, so optional ones left ungranted still let next
        // open. The first refused one, in list order, supplies the rationale.
        RequestedPermission refused = null;
        for (RequestedPermission permission : permissions) {
            if (permission.required && permission.isNeeded(this) && !PermissionUtils.hasPermission(this, permission.permission)) {
                refused = permission;
                break;
            }
        }
        // May be null when the caller only wants RESULT_OK back.
        Intent next = getIntent().getParcelableExtra(EXTRA_NEXT);
        if (refused == null) {
            if (next != null) {
                startActivity(next);
            }
            setResult(RESULT_OK);
        } else {
            // With no rationale, nothing is shown, and the caller still gets RESULT_CANCELED.
            if (!TextUtils.isEmpty(refused.rationale)) {
                ToastUtils.showShort(this, refused.rationale);
            }
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * A permission to ask for; a required one that is refused keeps the screen from opening, and
     * the rationale says why it is needed.
     */
    public static class RequestedPermission implements Serializable {
        public final String permission;
        public final boolean required;
        public final String rationale;

        public RequestedPermission(String permission, boolean required) {
            this(permission, required, null);
        }

        public RequestedPermission(String permission, boolean required, String rationale) {
            this.permission = permission;
            this.required = required;
            this.rationale = rationale;
        }

        /**
         * Whether it has to be asked for at all.
         */
        public boolean isNeeded(Context context) {
            // Here the permission is always asked for; subclasses narrow this, and
            // finishWithResult treats a permission that is not needed as granted.
            return true;
        }
    }

    /**
     * Access to a recording's files: needed only for files outside the app's own storage.
     */
    public static class RecordingStoragePermission extends RequestedPermission {
        private final String path;

        public RecordingStoragePermission(Recording recording) {
            super(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            // A null recording leaves path null, so isNeeded returns false.
            this.path = recording == null ? null : recording.getPath();
        }

        @Override
        public boolean isNeeded(Context context) {
            if (path == null) {
                return false;
            }
            // Example: with getFilesDir() at /data/user/0/pkg/files, the path
            // /data/user/0/pkg/files/clip.mp4 starts with it and needs nothing. A path in shared
            // storage goes on to the grant check.
            String absolute = new File(path).getAbsolutePath();
            // getExternalFilesDir can return null when shared storage is unavailable; the null
            // check below skips it.
            File[] ownDirs = {context.getFilesDir(), context.getExternalFilesDir(null), context.getCacheDir()};
            for (File dir : ownDirs) {
                if (dir != null && absolute.startsWith(dir.getAbsolutePath())) {
                    return false;
                }
            }
            // Needed only while write access is not granted to this process or its caller.
            return context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
        }
    }
}
