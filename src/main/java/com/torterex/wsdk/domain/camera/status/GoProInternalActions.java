/*
 * Sends and reads the in-process power-state broadcast: sendPowerStateChange posts the action with
 * a boolean extra through LocalBroadcastManager, and isPowerOn reads it back, giving false when
 * the extra is absent.
 */
package com.torterex.wsdk.domain.camera.status;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class GoProInternalActions {

    public static final String ACTION_CAMERA_POWER_STATE_CHANGED = "gopro.intent.internal.action.POWER_STATE_CHANGED";
    public static final String EXTRA_IS_POWER_ON = "is_power_on";

    public static void sendPowerStateChange(Context context, boolean isPowerOn) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(GoProInternalActions.ACTION_CAMERA_POWER_STATE_CHANGED);
        intent.putExtra(EXTRA_IS_POWER_ON, isPowerOn);
        manager.sendBroadcast(intent);
    }

    public static boolean isPowerOn(Intent intent) {
        return intent.getBooleanExtra(EXTRA_IS_POWER_ON, false);
    }
}
