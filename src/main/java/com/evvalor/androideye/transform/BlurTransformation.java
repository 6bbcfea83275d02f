/*
 * Glide bitmap transformation that passes the input to BlurUtils.blur and returns the result,
 * keeping the input when blur returns null or throws OutOfMemoryError; the pool and the requested
 * output size are not used.
 */
package com.evvalor.androideye.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.image.blur.BlurUtils;
import com.evvalor.utilities.DebugLogger;

/**
 * This transformation blurs a bitmap, falling back to the original bitmap when blurring fails.
 **/
public class BlurTransformation extends BitmapTransformation
{
    public BlurTransformation(Context context)
    {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
    {
        try
        {
            Bitmap blurredBitmap = BlurUtils.blur(toTransform, 10);
            if(blurredBitmap != null)
            {
                toTransform = blurredBitmap;
            }
        }
        catch(OutOfMemoryError oom)
        {
            DebugLogger.logErrorWithThrowable(this, oom, "Caught OutOfMemoryError");
        }

        return toTransform;
    }

    @Override
    public String getId()
    {
        // Glide keys cached results by this id, so it must change if the blur settings do.
        return "blur";
    }
}
