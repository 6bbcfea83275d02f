/*
 * Loads every alert whose ViewedState is not 3 from the provider's push, recording and content
 * alert URIs, and returns them as one cursor. All three queries use the same selection and
 * DeliveryTime DESC order. SortedMergeCursor combines them on DeliveryTime, descending, so the
 * newest alert of any kind comes first.
 */
package com.evvalor.androideye.data;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.evvalor.utilities.SortedMergeCursor;

import java.util.Locale;

public class AlertCursorLoader extends CursorLoader
{
   private final Context context;
   /**
    * Formatted with Locale.US so the number is written in ASCII digits; the result is "ViewedState
    * != 3".
    */
   private static final String selection = String.format(Locale.US, "%s != %d", "ViewedState", 3);

   public AlertCursorLoader(final Context context)
   {
      super(context);
      this.context = context;
   }

   @Override
   public Cursor loadInBackground()
   {
      final Cursor pushAlerts = this.context.getContentResolver().query(AlertContentProvider.getPushAlertsUri(), null, selection, null, "DeliveryTime DESC");
      final Cursor recordingAlerts = this.context.getContentResolver().query(AlertContentProvider.getRecordingAlertsUri(), null, selection, null, "DeliveryTime DESC");
      final Cursor contentAlerts = this.context.getContentResolver().query(AlertContentProvider.getContentAlertsUri(), null, selection, null, "DeliveryTime DESC");
      final Cursor[] cursors = new Cursor[]
      {
         pushAlerts, recordingAlerts, contentAlerts
      };
      return new SortedMergeCursor(cursors, "DeliveryTime", SortedMergeCursor.DESCENDING);
   }
}
