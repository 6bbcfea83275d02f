package com.evvalor.androideye.footage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.PermissionsActivity;
import com.evvalor.androideye.PermissionsActivity.RequestedPermission;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.ToastUtils;

/**
 * Where recording starts. It asks for the camera (required) and the microphone (without it the
 * recorder records muted), then opens the camera screen with the extras it was given (a locker to
 * record into, or the action camera to record with). The camera screen records into the footage
 * folder of the selected storage location.
 */
public class RecordingLauncherActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, RecordingLauncherActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent camera = new Intent(this, CameraActivity.class);
            if (getIntent().getExtras() != null) {
                camera.putExtras(getIntent().getExtras());
            }
            camera.putExtra("com.evvalor.extra.outputDirectory",
                    FileUtilities.getDirectory(this, FileUtilities.Folder.RECORDINGS));
            startActivity(PermissionsActivity.createIntent(this, camera,
                    new RequestedPermission(Manifest.permission.CAMERA, true, getString(R.string.camera_permission_rationale)),
                    new RequestedPermission(Manifest.permission.RECORD_AUDIO, false)));
        } catch (FileUtilities.StorageUnavailableException e) {
            ToastUtils.showLongResource(this, R.string.storage_unavailable_for_recording);
        }
        finish();
    }
}
