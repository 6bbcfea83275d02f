package com.evvalor.androideye.footage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evvalor.androideye.PermissionsActivity;
import com.evvalor.androideye.PermissionsActivity.RequestedPermission;
import com.evvalor.apps.coachseye.free.R;

/**
 * Where recording starts. It asks for the camera (required) and the microphone (without it the
 * recorder records muted), then opens the camera screen with the extras it was given (a locker to
 * record into, or the action camera to record with).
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
        Intent camera = new Intent(this, CameraActivity.class);
        if (getIntent().getExtras() != null) {
            camera.putExtras(getIntent().getExtras());
        }
        startActivity(PermissionsActivity.createIntent(this, camera,
                new RequestedPermission(Manifest.permission.CAMERA, true, getString(R.string.camera_permission_rationale)),
                new RequestedPermission(Manifest.permission.RECORD_AUDIO, false)));
        finish();
    }
}
