/*
 * Draws a spot image tinted with the primary color at the pointer position, fading it in after it
 * appears and out before its remove time; it is flagged to be removed when released.
 */
package com.evvalor.android.drawlib.drawingobject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.evvalor.android.drawlib.R;

public class LaserPointer extends DrawingObject
{
    /**
     * Serial version ID
     */
    private static final long serialVersionUID = -7053308233509745871L;
    /**
     * The duration in ms of the fade animation for the spot.
     */
    private static float fadeDuration = 300f;

    /**
     * The drawable that is drawn at the pointer position.
     */
    private static Drawable spotDrawable = null;

    public LaserPointer(){
    	mRemoveWhenReleased = true;
    }
    
    @Override
    public void initPaints(Context context, int drawingMode, int primaryColor,
            float primaryLineWidth, int secondaryColor, float secondaryLineWidth, float scale)
    {
        super.initPaints(context, drawingMode, primaryColor,
            primaryLineWidth, secondaryColor, secondaryLineWidth, scale);
        // The spot image is static, loaded once from the first Context given to initPaints and
        // shared by every instance.
        if (spotDrawable == null)
        {            
            // create the "finger / spot" drawable
            spotDrawable = context.getResources().getDrawable(
               R.drawable.pointer_spot_touch);
        }
    }

    @Override
    public void draw(Canvas canvas, DrawingObject prevObject, int width,
            int height, long msOffset)
    {
        long appearTime = getFirstPoint().timeStamp;
        int fadeFactor = 255;
        // An offset of -1 skips fading and draws at full alpha.
        if (msOffset != -1) {
            // Fade-in over the first 300 ms: 150 ms after appearing gives 150 / 300 * 255 = 127.
            if ((msOffset - appearTime) <= fadeDuration)
            {
                fadeFactor = (int) (((float) (msOffset - appearTime) / fadeDuration) * 255f);
            }
            // This check runs second, so near removal it overrides the fade-in value; 60 ms before
            // removal gives 51.
            if (mRemoveTimeStamp != -1)
            {
                if ((mRemoveTimeStamp - msOffset) <= fadeDuration)
                {
                    fadeFactor = (int) (((float) (mRemoveTimeStamp - msOffset) / fadeDuration) * 255f);
                }
            }
        }
        
        // draw the spot
        TimeStampPoint point = getPointForTime(msOffset);
        // Coordinates are ratios of the drawing size; getPointForTime gives the first point until
        // stack 1 has a point by this offset, then the stack 0 point.
        int finXCoord = (int) (point.x * width);
        int finYCoord = (int) (point.y * height);

        // A 64 px image at scale 2 becomes 32 px, centred 16 px each side.
        int fingerPressWidth = (int) (spotDrawable
                .getIntrinsicWidth() / mScale);
        int fingerPressHeight = (int) (spotDrawable.getIntrinsicHeight() / mScale);

        // The drawable is shared, so tint, bounds and alpha are set again on every draw.
        spotDrawable.setColorFilter(new PorterDuffColorFilter(primaryPaint.getColor(),
                PorterDuff.Mode.MULTIPLY));
        spotDrawable.setBounds(finXCoord
                - (fingerPressWidth / 2), finYCoord
                - (fingerPressHeight / 2), finXCoord + (fingerPressWidth / 2),
                finYCoord + (fingerPressHeight / 2));
        spotDrawable.setAlpha(fadeFactor);
        spotDrawable.draw(canvas);
        
    }

}
