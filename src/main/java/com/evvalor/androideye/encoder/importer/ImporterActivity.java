package com.evvalor.androideye.encoder.importer;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.dialogs.ImportFootageDialog;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DebugLogger;

/**
 * Where videos to import arrive: videos and links shared from other apps, video links opened in the
 * app, and the videos picked in the gallery. A signed-in user with lockers first picks the lockers
 * the videos go to (ImportFootageDialog, which starts this screen again with its choice); then the
 * videos are handed to ImporterService and the screen closes.
 */
public class ImporterActivity extends FragmentActivity {

    /**
     * The screen for importing what the given intent carries (its data, clip data or shared
     * stream), with its extras.
     */
    public static Intent createIntent(Context context, Intent importIntent) {
        return new Intent(importIntent).setComponent(new ComponentName(context, ImporterActivity.class));
    }

    public static void logIntent(Object source, String where, Intent intent) {
        DebugLogger.logDebugIfEnabled(source, "%s: %s extras %s", where, intent,
                intent == null ? null : intent.getExtras());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logIntent(this, "onCreate", getIntent());
        if (savedInstanceState != null) {
            // The locker picker is showing again; it goes on from here.
            return;
        }
        if (shouldPickLockers(getIntent())) {
            ImportFootageDialog.newInstance(getIntent()).show(getSupportFragmentManager(), null);
        } else {
            startImport(getIntent());
            finish();
        }
    }

    private boolean shouldPickLockers(Intent intent) {
        Bundle extras = intent.getExtras();
        return !BundleUtils.getBoolean(extras, "com.evvalor.androideye.extra.EXTRA_SKIP_LOCKER_PICKER", false)
                && !BundleUtils.hasKey(extras, "com.evvalor.androideye.extra.LOCKER_IDS")
                && AccountSession.getInstance().isLockerEnabled();
    }

    /**
     * Shares and opened links go to the importer as they came; picked videos are imported one by
     * one.
     */
    private void startImport(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)
                || Intent.ACTION_VIEW.equals(action)) {
            Intent service = new Intent(intent).setComponent(new ComponentName(this, ImporterService.class));
            service.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startService(service);
        } else {
            ClipData clips = intent.getClipData();
            if (clips != null) {
                for (int i = 0; i < clips.getItemCount(); i++) {
                    Uri uri = clips.getItemAt(i).getUri();
                    if (uri != null) {
                        ImporterService.startImport(this, uri, intent.getExtras());
                    }
                }
            } else if (intent.getData() != null) {
                ImporterService.startImport(this, intent.getData(), intent.getExtras());
            }
        }
    }
}
