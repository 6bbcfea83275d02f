package com.evvalor.androideye.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Represents an alert through the push notification system.
 */
public class PushAlert extends Alert {
    public PushAlert(Cursor c) {
        // The base Alert columns are read first; only the push-specific columns are read here.
        super(c);
        pushId = c.getString(c.getColumnIndex("PushId"));
        detailTitle = c.getString(c.getColumnIndex("DetailTitle"));
        detailText = c.getString(c.getColumnIndex("DetailText"));
        intentAction = c.getString(c.getColumnIndex("IntentAction"));
        intentData = c.getString(c.getColumnIndex("IntentData"));
    }

    public PushAlert() {
    }

    /**
     * The PushId of the Alert.
     */
    public String pushId;
    /**
     * The DetailTitle of the Alert.
     */
    @Deprecated
    public String detailTitle;
    /**
     * The DetailText of the Alert.
     */
    public String detailText;
    /**
     * The IntentAction to be used if the alert is tapped.
     */
    public String intentAction;
    /**
     * The IntentData to be used if the alert is tapped.
     */
    public String intentData;

    @Override
    public Uri save(Context context, long id, boolean inserting) {
        ContentValues values = new ContentValues();
        // _id is written on both insert and update, so the row keeps the caller's id.
        values.put("_id", id);
        values.put("PushId", pushId);
        values.put("DetailTitle", detailTitle);
        values.put("DetailText", detailText);
        values.put("IntentAction", intentAction);
        values.put("IntentData", intentData);

        if (inserting) {
            // On insert, the provider's returned Uri is passed back unchanged.
            return context.getContentResolver().insert(AlertContentProvider.getContentUri(), values);
        }
        Uri uri = Uri.withAppendedPath(AlertContentProvider.getContentUri(), Long.toString(id));
        ContentResolver resolver = context.getContentResolver();
        // The update count is ignored, and the item Uri is returned even if no row matched.
        resolver.update(uri, values, null, null);
        return uri;
    }
}
