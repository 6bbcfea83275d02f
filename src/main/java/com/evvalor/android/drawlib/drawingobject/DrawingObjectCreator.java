package com.evvalor.android.drawlib.drawingobject;

import android.content.Context;

/**
 * 
 * An interface for creating DrawingObjects
 * 
 * @see DefaultDrawingObjectFactory
 * @see DrawingObjectFactory#addCreator(DrawingObjectCreator)
 * 
 */
public interface DrawingObjectCreator
{
	/**
	 * @param context
	 *            The current Context
	 * @param mode
	 *            The desired drawing mode
	 * @return The created DrawingObject
	 */
    public DrawingObject create(Context context, int mode);
}
