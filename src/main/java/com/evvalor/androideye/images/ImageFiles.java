/*
 * Builds paths for exported images in a folder named after the app inside the shared Pictures
 * directory, creating that folder when absent. Each name gets a timestamp; only File objects are
 * returned, and the file itself appears when something writes to it.
 */
package com.evvalor.androideye.images;

import android.content.Context;
import android.os.Environment;

import com.evvalor.apps.coachseye.free.R;
import com.evvalor.androideye.FileUtilities;

import java.io.File;

public class ImageFiles
{
  public static File getAppDirectory(Context context)
  {
    String appName = FileUtilities.sanitizeFileName(context.getString(R.string.app_name));
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
    if (!dir.exists())
      dir.mkdir();
    return dir;
  }

  public static File createAnimationFile(Context context)
  {
    return new File(getAppDirectory(context), "animation" + "-" + FileUtilities.getTimestamp() + ".gif");
  }

  public static File createCollageFile(Context context)
  {
    return new File(getAppDirectory(context), "collage" + "-" + FileUtilities.getTimestamp() + ".jpg");
  }
}
