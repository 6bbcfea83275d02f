package com.evvalor.android.drawlib.drawingobject;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

public class DrawingObjectFactory  {

    public static final Integer[] defaultOrder = new Integer[]{
            3,
            1,
            2,
            4,
            0,
            5
    };

    private final ArrayList<DrawingObjectCreator> creators = new ArrayList<DrawingObjectCreator>();
    private final Context context;
    private final int width;
    private final int height;
    private Integer color;
    private Integer objectType;

    public DrawingObjectFactory(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        addCreator(new DefaultDrawingObjectFactory());
    }

    /**
     * Computes two scale factors from the larger of w and h relative to a
     * 640 pixel reference, using referenceWidth for the first and
     * referenceHeight for the second.
     *
     * @param zoomScale The value both factors are divided by
     * @return The two scale factors
     */
    public static float[] computeScaleFactors(float zoomScale, int w, int h) {
        // The larger side is taken, so orientation does not matter. For example, w=1280 and h=720
        // give screenScale 2.0, and with zoomScale 6 the result is {2.0*4.5/6, 2.0*6.0/6} = {1.5,
        // 2.0}.
        float screenScale = (w > h ? w : h) / 640.0f;
        float[] scaleFactors = new float[2];
        scaleFactors[0] = screenScale * DrawingObjectReader.referenceWidth / zoomScale;
        scaleFactors[1] = screenScale * DrawingObjectReader.referenceHeight / zoomScale;
        return scaleFactors;
    }

    public DrawingObject createDrawingObject(float paintWidth, float borderWidth, float scale) {
        // color and objectType must be set before this is called, because unboxing a null Integer
        // throws NullPointerException.
        int strokeColor = color;
        return createObject(strokeColor, objectType, paintWidth, borderWidth, scale);
    }

    /**
     * Adds a DrawingObjectCreator to the front of the Creator Queue
     */
    public void addCreator(DrawingObjectCreator creator) {
        // Creators added later are asked first. The default creator added in the constructor
        // therefore ends up last and only handles modes no other creator claims.
        creators.add(0, creator);
    }

    /**
     * Creates a DrawingObject with the same drawing mode as the one passed
     * and copies the passed object into it.
     *
     * @param object    The object to model the new object after
     * @return  The new object, or null if no creator handles the mode
     */
    public DrawingObject createMatchingObject(DrawingObject object) {
        // The first creator that returns non-null wins.
        for (DrawingObjectCreator creator : creators) {
            DrawingObject obj = creator.create(context, object.getDrawingMode());
            if (obj != null) {
                object.copyTo(obj);
                return obj;
            }
        }
        return null;
    }

    public DrawingObject createObject(int color,
                                      int objectType,
                                      float paintWidth,
                                      float borderWidth,
                                      float scale) {

        // Returns null when every creator returns null for objectType.
        for (DrawingObjectCreator creator : creators) {
            DrawingObject obj = creator.create(context, objectType);
            if (obj != null) {
                // Border colour is always black here. Only the stroke colour comes from the
                // caller.
                obj.initPaints(
                        context, objectType, color, paintWidth, Color.BLACK, borderWidth, scale);
                obj.setExportSize(width, height);
                return obj;
            }
        }
        return null;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public void setObjectType(Integer objectType) {
        this.objectType = objectType;
    }

    public Integer getObjectType() {
        return this.objectType;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

}
