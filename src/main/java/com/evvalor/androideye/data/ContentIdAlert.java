/*
 * An Alert that carries a content id, either read from a cursor row or given directly. It is saved
 * through the alert content provider as a row whose _id is the critique id.
 */
package com.evvalor.androideye.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ContentIdAlert extends Alert
{
   public final String contentId;

   public ContentIdAlert(Cursor cursor)
   {
      super(cursor);
      contentId = cursor.getString(cursor.getColumnIndex("ContentId"));
   }

   public ContentIdAlert(String contentId)
   {
      this.contentId = contentId;
   }

   @Override
   public Uri save(Context context, long critiqueId, boolean insert)
   {
      ContentValues contentValues = new ContentValues();
      contentValues.put("_id", critiqueId);
      contentValues.put("ContentId", contentId);

      Uri alertUri;
      // On insert, the provider chooses the returned Uri. On update, the Uri is built by appending
      // the critique id, so id 7 gives the content Uri plus "/7", and that Uri is returned whether
      // or not a row changed.
      if (insert)
      {
         alertUri = context.getContentResolver().insert(AlertContentProvider.getContentUri(), contentValues);
      }
      else
      {
         alertUri = Uri.withAppendedPath(AlertContentProvider.getContentUri(), Long.toString(critiqueId));
         context.getContentResolver().update(alertUri, contentValues, null, null);
      }
      return alertUri;
   }
}
