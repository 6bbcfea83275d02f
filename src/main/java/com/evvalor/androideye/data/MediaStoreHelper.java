/*
 * Registers recordings and images with the Android MediaStore and looks up their content Uris by
 * file path. Each video entry is tagged with the recording id, so registering the same recording
 * again replaces its earlier entry; images get no such cleanup. Lookups query the DATA path column
 * and build the item Uri from the first matching _ID.
 */
package com.evvalor.androideye.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.common.base.Strings;

public class MediaStoreHelper
{
   public static Uri insertVideo(Context context, Recording recording)
   {
      ContentResolver r = context.getContentResolver();

      // Delete any existing entries with this recording's tag before inserting a new one.
      r.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
              MediaStore.Video.Media.TAGS + "=?",
              new String[] { Long.toString(recording.getId()) });

      ContentValues videoEntry = new ContentValues();
      videoEntry.put(MediaStore.Video.Media.TAGS, Long.toString(recording.getId()));
      videoEntry.put(MediaStore.Video.Media.TITLE,
              recording.getTitle());
      // MediaStore date columns hold seconds, so the millisecond clock is divided by 1000.
      videoEntry.put(MediaStore.Video.Media.DATE_ADDED,
              System.currentTimeMillis() / 1000);
      videoEntry.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
      videoEntry.put(MediaStore.Video.Media.DURATION,
              recording.getDuration(context, 0L));
      videoEntry.put(MediaStore.Video.Media.DATA, recording.getFilePath());

      return r.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoEntry);
   }

   public static Uri findVideoUri(Context context, String videoPath)
   {
      String [] projection = new String [] {MediaStore.Video.Media._ID};
      // nullToEmpty keeps a null path from being passed as a selection argument.
      String [] values = new String [] {Strings.nullToEmpty(videoPath)};
      Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
              projection, MediaStore.Video.Media.DATA + "=?", values, null);
      Long id = null;
      // If several rows share the path, only the first is used; if none match, null is returned.
      if(c.moveToFirst())
      {
         id = c.getLong(c.getColumnIndex(MediaStore.Video.Media._ID));
      }
      c.close();
      // An id of 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
      return id != null
              ?
              MediaStore.Video.Media.EXTERNAL_CONTENT_URI.
                      buildUpon().appendPath(id.toString()).build()
              :
              null;
   }


   public static Uri insertImage(Context context, Uri imageUri, String mimeType)
   {
      ContentResolver r = context.getContentResolver();

      ContentValues imageEntry = new ContentValues();
      imageEntry.put(MediaStore.Images.Media.TITLE, imageUri.getLastPathSegment());
      imageEntry.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
      imageEntry.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
      imageEntry.put(MediaStore.Images.Media.DATA, imageUri.getPath());

      return r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageEntry);
   }

   public static Uri findImageUri(Context context, String imagePath)
   {
      String [] projection = new String [] {MediaStore.Images.Media._ID};
      // Unlike findVideoUri, the path is passed exactly as given, with no null-to-empty
      // conversion.
      String [] values = new String [] {imagePath};
      Cursor c = context.getContentResolver().
         query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
         projection, MediaStore.Images.Media.DATA + "=?", values, null);
      Long id = null;
      if(c.moveToFirst())
      {
         id = c.getLong(c.getColumnIndex(MediaStore.Images.Media._ID));
      }
      c.close();
      return id != null
         ?
         MediaStore.Images.Media.EXTERNAL_CONTENT_URI.
            buildUpon().appendPath(id.toString()).build()
         :
         null;
   }
}
