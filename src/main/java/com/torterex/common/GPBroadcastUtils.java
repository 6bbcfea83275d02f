/*
 * Unregisters a receiver from the LocalBroadcastManager tied to the given context, and ignores an
 * IllegalArgumentException from that call so the exception never reaches the caller.
 */
package com.torterex.common;

import android.content.BroadcastReceiver;
import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class GPBroadcastUtils {

    public static void safeUnregisterLocalBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // ignore
        }
    }
}
