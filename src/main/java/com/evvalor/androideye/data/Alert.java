package com.evvalor.androideye.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evvalor.utilities.sql.SQL;

/**
 * One row of the Alerts table: what every alert shows in the alerts list. Each kind keeps its own
 * details in a table of its own (PushAlerts, ShareAlerts, ContentAlerts), keyed by the alert's
 * _id; a subclass writes that row in {@link #save(Context, long, boolean)}.
 */
public abstract class Alert {

    /**
     * The kinds of alert, stored by name in the AlertType column.
     */
    public enum Type {
        backup,
        content,
        open,
        openURL,
        share
    }

    /**
     * The row id; null until the alert is first saved.
     */
    public Long id;
    public Type alertType;
    /**
     * The text the list shows as the alert's title.
     */
    public String alertText;
    /**
     * When the alert arrived, in epoch milliseconds.
     */
    public long deliveryTime;
    /**
     * 1: not viewed yet, 2: viewed, 3: dismissed.
     */
    public int viewedState = 1;

    protected Alert() {
    }

    /**
     * Reads the Alerts columns of the cursor's current row.
     */
    protected Alert(Cursor cursor) {
        id = SQL.getLong(cursor, "_id");
        String type = SQL.getString(cursor, "AlertType");
        alertType = type != null ? Type.valueOf(type) : null;
        alertText = SQL.getString(cursor, "AlertText");
        deliveryTime = cursor.getLong(cursor.getColumnIndexOrThrow("DeliveryTime"));
        viewedState = cursor.getInt(cursor.getColumnIndexOrThrow("ViewedState"));
    }

    /**
     * The alert of the cursor's current row, of the class that its type names: share and backup
     * alerts are ShareAlerts, content alerts ContentIdAlerts, and the rest PushAlerts.
     */
    public static Alert fromCursor(Cursor cursor) {
        String type = SQL.getString(cursor, "AlertType");
        if (Type.share.name().equals(type) || Type.backup.name().equals(type)) {
            return new ShareAlert(cursor);
        }
        if (Type.content.name().equals(type)) {
            return new ContentIdAlert(cursor);
        }
        return new PushAlert(cursor);
    }

    /**
     * Writes the alert: a new one is inserted and takes the new row's id, a saved one is updated.
     * The subclass's own row follows, under the same id.
     *
     * @return the uri of the subclass's row
     */
    public Uri save(Context context) {
        ContentValues values = new ContentValues();
        values.put("DeliveryTime", deliveryTime);
        values.put("AlertText", alertText);
        values.put("AlertType", alertType != null ? alertType.name() : null);
        values.put("ViewedState", viewedState);

        final boolean inserting = id == null;
        if (inserting) {
            Uri uri = context.getContentResolver().insert(AlertContentProvider.getContentUri(), values);
            id = ContentUris.parseId(uri);
        } else {
            context.getContentResolver().update(ContentUris.withAppendedId(AlertContentProvider.getContentUri(), id), values, null, null);
        }
        return save(context, id, inserting);
    }

    /**
     * Writes the subclass's own row for the alert with this id: inserted when inserting, else
     * updated.
     */
    public abstract Uri save(Context context, long id, boolean inserting);
}
