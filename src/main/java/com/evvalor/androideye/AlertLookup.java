/*
 * Loads a push alert from the alert content provider by its PushId column. It returns an empty
 * PushAlert when the id is null or no row matches.
 */
package com.evvalor.androideye;

import android.content.Context;
import android.database.Cursor;

import com.evvalor.androideye.data.AlertContentProvider;
import com.evvalor.androideye.data.PushAlert;
import com.evvalor.utilities.Checks;

public class AlertLookup {
    public static PushAlert findAlertByPushId(final Context context, final String pushId) {
        if (pushId == null) {
            return new PushAlert();
        }

        String selection = "PushId=?";
        String[] selectionArgs = { pushId };

        final Cursor cursor = context.getContentResolver()
                                     .query(AlertContentProvider.getContentUri(), null, selection, selectionArgs, null);

        // Closing happens in finally, so the cursor is released on each return and also when the
        // PushAlert constructor throws.
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return new PushAlert(cursor);
            }
            return new PushAlert();
        }
        finally {
            Checks.closeQuietly(cursor);
        }
    }
}
