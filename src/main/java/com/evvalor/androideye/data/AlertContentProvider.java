package com.evvalor.androideye.data;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's alerts, kept in the recordings database through AlertDatabase.
 * <ul>
 * <li>alerts: every alert with the columns of its kind. An insert or update is split by column
 * into the Alerts row and the row of the alert's kind, both under the alert's _id.</li>
 * <li>alerts/#: one alert.</li>
 * <li>alerts/push, alerts/content: the push and the content alerts.</li>
 * <li>alerts/recordings: the share and backup alerts, with the export status of their recording
 * and the upload state of its remote copy.</li>
 * <li>alerts/shares: the same rows; a delete there removes the matching share alerts.</li>
 * </ul>
 * Every change is announced on {@link #getContentUri()}.
 */
public class AlertContentProvider extends ContentProvider
{
   public static final String AUTHORITY = "com.evvalor.apps.coachseye.free.alerts";
   /**
    * The provider that owns the recordings database, which holds the alert tables.
    */
   private static final String RECORDINGS_AUTHORITY = "com.evvalor.apps.coachseye.free.videos";

   private static final int ALERTS = 1;
   private static final int ALERT_ID = 2;
   private static final int PUSH_ALERTS = 3;
   private static final int RECORDING_ALERTS = 4;
   private static final int CONTENT_ALERTS = 5;
   private static final int SHARE_ALERTS = 6;

   public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH)
   {{
      addURI(AUTHORITY, "alerts", ALERTS);
      addURI(AUTHORITY, "alerts/#", ALERT_ID);
      addURI(AUTHORITY, "alerts/push", PUSH_ALERTS);
      addURI(AUTHORITY, "alerts/recordings", RECORDING_ALERTS);
      addURI(AUTHORITY, "alerts/content", CONTENT_ALERTS);
      addURI(AUTHORITY, "alerts/shares", SHARE_ALERTS);
   }};

   private static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/alerts");

   /**
    * The columns of each alert table but _id, by table.
    */
   private static final Map<String, List<String>> tableColumns = new LinkedHashMap<>();
   static
   {
      tableColumns.put("Alerts", Arrays.asList("DeliveryTime", "AlertText", "AlertType", "ViewedState",
            "PositiveButtonText", "NegativeButtonText"));
      tableColumns.put("PushAlerts", Arrays.asList("PushId", "DetailTitle", "DetailText", "IntentAction", "IntentData"));
      tableColumns.put("ShareAlerts", Arrays.asList("ShareAppPackage", "ShareAppName", "ShareVideoUrl", "ShareVideoTitle",
            "ShareRecordingId", "ShareLockerId"));
      tableColumns.put("ContentAlerts", Arrays.asList("ContentId"));
   }

   private static final String[] allAlertsProjection = {
         "A.*",
         "P.PushId", "P.DetailTitle", "P.DetailText", "P.IntentAction", "P.IntentData",
         "S.ShareAppPackage", "S.ShareAppName", "S.ShareVideoUrl", "S.ShareVideoTitle", "S.ShareRecordingId", "S.ShareLockerId",
         "C.ContentId" };

   private static final String[] recordingAlertsProjection = {
         "A.*",
         "S.ShareAppPackage", "S.ShareAppName", "S.ShareVideoUrl", "S.ShareVideoTitle", "S.ShareRecordingId", "S.ShareLockerId",
         "R.ExportStatus", "RR.UploadState" };

   private boolean databaseOpened;

   public static Uri getContentUri()
   {
      return contentUri;
   }

   public static Uri getPushAlertsUri()
   {
      return Uri.withAppendedPath(contentUri, "push");
   }

   public static Uri getRecordingAlertsUri()
   {
      return Uri.withAppendedPath(contentUri, "recordings");
   }

   public static Uri getContentAlertsUri()
   {
      return Uri.withAppendedPath(contentUri, "content");
   }

   public static Uri getShareAlertsUri()
   {
      return Uri.withAppendedPath(contentUri, "shares");
   }

   @Override
   public boolean onCreate()
   {
      return true;
   }

   /**
    * The alert tables live in the recordings database, which its own provider opens. That
    * provider is started once, here, in case no one has used it yet.
    */
   private AlertDatabase database()
   {
      if (!databaseOpened)
      {
         ContentProviderClient client = getContext().getContentResolver().acquireContentProviderClient(RECORDINGS_AUTHORITY);
         if (client != null)
         {
            client.close();
         }
         databaseOpened = true;
      }
      return AlertDatabase.get();
   }

   @Override
   public String getType(Uri uri)
   {
      switch (uriMatcher.match(uri))
      {
         case ALERT_ID:
            return "vnd.android.cursor.item/vnd.evvalor.alert";
         case ALERTS:
         case PUSH_ALERTS:
         case RECORDING_ALERTS:
         case CONTENT_ALERTS:
         case SHARE_ALERTS:
            return "vnd.android.cursor.dir/vnd.evvalor.alert";
         default:
            return null;
      }
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
   {
      final Cursor cursor;
      switch (uriMatcher.match(uri))
      {
         case ALERTS:
            cursor = database().queryAllAlerts(orDefault(projection, allAlertsProjection), selection, selectionArgs, sortOrder);
            break;
         case ALERT_ID:
            cursor = database().queryAllAlerts(orDefault(projection, allAlertsProjection),
                  DatabaseUtils.concatenateWhere("A._id=?", selection),
                  idArgs(uri.getLastPathSegment(), selectionArgs),
                  sortOrder);
            break;
         case PUSH_ALERTS:
            cursor = database().queryJoinedTable("PushAlerts", projection, selection, selectionArgs, sortOrder);
            break;
         case CONTENT_ALERTS:
            cursor = database().queryJoinedTable("ContentAlerts", projection, selection, selectionArgs, sortOrder);
            break;
         case RECORDING_ALERTS:
         case SHARE_ALERTS:
            cursor = database().queryJoinedAlerts(orDefault(projection, recordingAlertsProjection), selection, selectionArgs, sortOrder);
            break;
         default:
            throw new IllegalArgumentException("Unknown uri " + uri);
      }
      cursor.setNotificationUri(getContext().getContentResolver(), contentUri);
      return cursor;
   }

   private static String[] orDefault(String[] projection, String[] defaultProjection)
   {
      return projection != null ? projection : defaultProjection;
   }

   /**
    * The columns of the Alerts table make a new alert, which gives the _id for the row of its
    * kind; without them the values are the row of an alert's kind, under the _id they give.
    */
   @Override
   public Uri insert(Uri uri, ContentValues values)
   {
      if (uriMatcher.match(uri) != ALERTS)
      {
         throw new IllegalArgumentException("Unknown uri " + uri);
      }
      Long id = values.getAsLong("_id");
      for (Map.Entry<String, ContentValues> part : splitByTable(values).entrySet())
      {
         ContentValues row = part.getValue();
         if (id != null)
         {
            row.put("_id", id);
         }
         long rowId = database().insert(part.getKey(), row);
         if (rowId == -1)
         {
            return null;
         }
         if (id == null)
         {
            id = rowId;
         }
      }
      if (id == null)
      {
         return null;
      }
      notifyChange();
      return ContentUris.withAppendedId(contentUri, id);
   }

   /**
    * On alerts the values may hold only columns of the Alerts table; on one alert, any alert
    * columns.
    */
   @Override
   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
   {
      int count = 0;
      switch (uriMatcher.match(uri))
      {
         case ALERTS:
            for (Map.Entry<String, ContentValues> part : splitByTable(values).entrySet())
            {
               if (!part.getKey().equals("Alerts"))
               {
                  throw new IllegalArgumentException("Only the columns of Alerts can be updated on " + uri);
               }
               count += database().updateWhere(part.getValue(), selection, selectionArgs);
            }
            break;
         case ALERT_ID:
            final String id = uri.getLastPathSegment();
            for (Map.Entry<String, ContentValues> part : splitByTable(values).entrySet())
            {
               if (part.getKey().equals("Alerts"))
               {
                  count += database().updateWhere(part.getValue(),
                        DatabaseUtils.concatenateWhere("_id=?", selection),
                        idArgs(id, selectionArgs));
               }
               else
               {
                  count += database().updateById(part.getKey(), id, part.getValue());
               }
            }
            break;
         default:
            throw new IllegalArgumentException("Unknown uri " + uri);
      }
      if (count > 0)
      {
         notifyChange();
      }
      return count;
   }

   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs)
   {
      final int count;
      switch (uriMatcher.match(uri))
      {
         case ALERTS:
            count = database().deleteWhere(selection, selectionArgs);
            break;
         case ALERT_ID:
            count = database().deleteWhere(DatabaseUtils.concatenateWhere("_id=?", selection),
                  idArgs(uri.getLastPathSegment(), selectionArgs));
            break;
         case RECORDING_ALERTS:
         case SHARE_ALERTS:
            count = database().deleteShareAlerts(selection, selectionArgs);
            break;
         case CONTENT_ALERTS:
            count = database().deleteContentAlerts(selection, selectionArgs);
            break;
         default:
            throw new IllegalArgumentException("Unknown uri " + uri);
      }
      if (count > 0)
      {
         notifyChange();
      }
      return count;
   }

   private void notifyChange()
   {
      getContext().getContentResolver().notifyChange(contentUri, null);
   }

   /**
    * The values but _id, by the table whose column each is. Tables come in the order Alerts,
    * PushAlerts, ShareAlerts, ContentAlerts.
    */
   private static Map<String, ContentValues> splitByTable(ContentValues values)
   {
      Map<String, ContentValues> parts = new LinkedHashMap<>();
      for (String key : values.keySet())
      {
         if (key.equals("_id"))
         {
            continue;
         }
         String table = tableOf(key);
         if (!parts.containsKey(table))
         {
            ContentValues part = new ContentValues(values);
            for (String other : values.keySet())
            {
               if (!tableColumns.get(table).contains(other))
               {
                  part.remove(other);
               }
            }
            parts.put(table, part);
         }
      }
      Map<String, ContentValues> ordered = new LinkedHashMap<>();
      for (String table : tableColumns.keySet())
      {
         if (parts.containsKey(table))
         {
            ordered.put(table, parts.get(table));
         }
      }
      return ordered;
   }

   private static String tableOf(String column)
   {
      for (Map.Entry<String, List<String>> table : tableColumns.entrySet())
      {
         if (table.getValue().contains(column))
         {
            return table.getKey();
         }
      }
      throw new IllegalArgumentException("No alert table has the column " + column);
   }

   /**
    * The row id first, then the caller's own selection args (which may be null).
    */
   private static String[] idArgs(String id, String[] selectionArgs)
   {
      return DatabaseUtils.appendSelectionArgs(new String[] { id }, selectionArgs == null ? new String[0] : selectionArgs);
   }
}
