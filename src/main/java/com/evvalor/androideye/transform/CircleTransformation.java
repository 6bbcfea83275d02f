/*
 * Glide bitmap transformation that returns BitmapUtils.cropToCircle of the input, ignoring the
 * bitmap pool and the requested size; getId supplies the constant key Glide caches the result
 * under.
 */
package com.evvalor.androideye.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evvalor.utilities.BitmapUtils;

/**
 * Crops a bitmap to a circle.
 */
public class CircleTransformation extends BitmapTransformation
{
    public CircleTransformation(Context context)
    {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
    {
        return BitmapUtils.cropToCircle(toTransform, false);
    }

    @Override
    public String getId()
    {
        return "Glide_Circle_Transformation";
    }
}
