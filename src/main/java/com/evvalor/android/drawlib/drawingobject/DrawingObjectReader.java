package com.evvalor.android.drawlib.drawingobject;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.RectF;

import com.evvalor.utilities.DebugLogger;

/**
 * Reads in the DrawingObjects from a SQLite database
 */
public class DrawingObjectReader
{
	public static int defaultPaintWidth = 5;
	public static int defaultBorderWidth = 8;
	public static float paintWidthInset = 3f;
	public static float borderWidthInset = 4f;
	public static float paintWidthBase = 6f;
	public static float borderWidthBase = 8f;
	public static float referenceWidth = 4.5f;
	public static float referenceHeight = 6.0f;

	/**
	 * Called by readDrawingObjects to get a DrawingObject's info
	 * 
	 * @param db
	 *            The database
	 * @param objId
	 *            The ObjectID of the DrawingObject to read
	 * @return The DrawingObjectInfo of the DrawingObject read
	 */
	protected static DrawingObjectInfo readObjectInfo(SQLiteDatabase db,
		int objId)
	{
		Cursor c = null;
		DrawingObjectInfo info = new DrawingObjectInfo();
		try
		{
			c = db.query("DrawingObjectInfo", null, "ObjectID=" + objId, null,
				null, null, null);

			// Zero matching rows leave the info empty rather than failing.
			while (c.moveToNext())
			{
				info.put(
					c.getString(c.getColumnIndex("InfoTitle")),
					c.getString(c.getColumnIndex("InfoValue")));
			}
		}
		catch (SQLiteException e)
		{
			// A query failure is logged and swallowed, so the caller gets whatever entries were
			// read before it, possibly none.
			DebugLogger.logError(DrawingObjectReader.class,
				"Drawing Object Info not found");
			e.printStackTrace();
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return info;
	}

	/**
	 * Called by readDrawingObjects to add EndPoints to the DrawingObjects
	 * 
	 * @param db
	 *            The database
	 * @param obj
	 *            The DrawingObject
	 * @param objId
	 *            The ObjectID of the DrawingObject
	 */
	protected static void readEndPoints(SQLiteDatabase db, DrawingObject obj,
		int objId)
	{
		Cursor c = db.query("EndPoints", null, "ObjectID=" + objId, null, null,
			null, null);

		while (c.moveToNext())
		{
			// Tables without a TouchCount column restore every point under touch 0.
			int touchCountColumn = c.getColumnIndex("TouchCount");
			int touch = 0;
			if (touchCountColumn != -1)
			{
				touch = c.getInt(touchCountColumn);
			}
			long tm = c.getLong(c.getColumnIndex("TimeStamp"));
			float x = c.getFloat(c.getColumnIndex("X"));
			float y = c.getFloat(c.getColumnIndex("Y"));
			DebugLogger.logDebugIfEnabled(DrawingObjectList.class,
				"Restoring touch event: %d %8d %.2f %.2f", touch, tm, x, y);
			// TouchCount is the end-point stack index the writer stored, so points go back into
			// the same stack.
			obj.setEndPoint(touch, tm, x, y);
		}
		c.close();
	}

	/**
	 * Gets a list of DrawingObjects from a database.
	 * 
	 * @param db
	 *            The database
	 * @param doFactory
	 *            The factory used to create the DrawingObjects
	 * @return A List of DrawingObjects from the database
	 */
	public static DrawingObjectList readDrawingObjects(SQLiteDatabase db,
		DrawingObjectFactory doFactory)
	{
		// A negative trackId reads the objects of every track.
		return readDrawingObjects(db, -1, doFactory);
	}

	/**
	 * Gets a List of DrawingObjects from a database for a specific track.
	 * 
	 * @param db
	 *            The database
	 * @param trackId
	 *            The track ID to get the DrawingObject List for
	 * @param doFactory
	 *            The factory used to create the DrawingObjects
	 * @return A List of DrawingObjects from the database
	 */
	public static DrawingObjectList readDrawingObjects(SQLiteDatabase db,
		int trackId, DrawingObjectFactory doFactory)
	{
		return readDrawingObjects(db, trackId, doFactory, 1.0f);
	}

	/**
	 * Reads the existing DrawingObjects and multiplies their paint and border
	 * widths by the passed in scale.
	 */
	public static DrawingObjectList readDrawingObjects(SQLiteDatabase db,
		int trackId, DrawingObjectFactory doFactory, float scale)
	{
		DebugLogger.logDebug(DrawingObjectList.class, "readDrawingObjects: %s [VERSION: %d]", db.getPath(), db.getVersion());
		Cursor c = null;

		if (trackId >= 0)
		{
			// Rows are ordered by ObjectID, so objects come back in the order they were inserted.
			c = db.query("DrawingObjects", null, "ObjectTrack=" + trackId, null,
					null, null, "ObjectID");
		}
		else
		{
			c = db.query("DrawingObjects", null, null, null, null, null,
					"ObjectID");
		}

		DrawingObjectList objects = new DrawingObjectList();
		DebugLogger.logDebugIfEnabled(DrawingObjectList.class,
			"Drawing Object Rows: %d", c.getCount());

		// An empty table yields an empty list.
		if (c.moveToFirst())
		{
			do
			{
				// Grab params.
				int objId = c.getInt(c.getColumnIndex("ObjectID"));
				int objType = c.getInt(c.getColumnIndex("ObjectType"));
				int objColor = c.getInt(c.getColumnIndex("Color"));
				long objCreated = c.getLong(c.getColumnIndex("CreationTime"));
				long objRemoved = c.getLong(c.getColumnIndex("RemovalTime"));
				float objFirstX = c.getFloat(c.getColumnIndex("OriginX"));
				float objFirstY = c.getFloat(c.getColumnIndex("OriginY"));
				int voColumn = c.getColumnIndex("ObjectVersion");

				int version;
				// without a version column the version is -1
				if (voColumn < 0)
				{
					// Version -1 fails both the version 3 and version 4 checks, so such rows use
					// relative widths (when those columns exist) and scale 1.0.
					version = -1;
				}
				else
				{
					version = c.getInt(voColumn);
				}

				int paintWidthColumn = c.getColumnIndex("PaintWidth");
				int borderWidthColumn = c.getColumnIndex("BorderWidth");

				float paintWidth = defaultPaintWidth; // No width column:
														// fixed size
				if (paintWidthColumn >= 0 && version >= 3)
				{
					// Version 3 and later store the actual width.
					paintWidth = c.getFloat(paintWidthColumn);
				}
				else if (paintWidthColumn >= 0)
				{
					// Earlier versions store the width relative to the inset;
					// shift it to the base size
					paintWidth = paintWidthBase - paintWidthInset
							+ c.getFloat(paintWidthColumn);
				}

				// The scale is applied after the version adjustment. For example, a pre-version-3
				// stored paint width of 2 becomes 6 - 3 + 2 = 5, and with scale 2 it becomes 10.
				paintWidth *= scale;

				float borderWidth = defaultBorderWidth;
				// Same thing applies here
				if (borderWidthColumn >= 0 && version >= 3)
				{
					// A pre-version-3 stored border width of 3 becomes 8 - 4 + 3 = 7 before
					// scaling.
					borderWidth = c.getFloat(borderWidthColumn);
				}
				else if (borderWidthColumn >= 0)
				{
					borderWidth = borderWidthBase - borderWidthInset
							+ c.getFloat(borderWidthColumn);

				}

				borderWidth *= scale;

				int scaleColumn = c.getColumnIndex("scale");

				// Only version 4 and later rows carry a per-object scale, and this is separate
				// from the width scale argument.
				float objScale = 1.0f;

				if (scaleColumn != -1 && version >= 4)
				{
					objScale = c.getFloat(scaleColumn);
				}

				DrawingObject obj = doFactory.createObject(objColor, objType,
					paintWidth, borderWidth, objScale);

				// The start point is reset before end points are replayed by readEndPoints below.
				obj.resetStartPoint(objCreated, objFirstX, objFirstY);

				obj.setRemoveTimeStamp(objRemoved);

				int clippingModeColumn = c.getColumnIndex("clipMode");
				int clipLeftColumn = c.getColumnIndex("clipLeft");
				int clipTopColumn = c.getColumnIndex("clipTop");
				int clipRightColumn = c.getColumnIndex("clipRight");
				int clipBottomColumn = c.getColumnIndex("clipBottom");

				// The clip is restored only when all five clip columns exist. Otherwise the object
				// keeps whatever clipping createObject gave it.
				if (clippingModeColumn >= 0 && clipLeftColumn >= 0
						&& clipTopColumn >= 0 && clipRightColumn >= 0
						&& clipBottomColumn >= 0)
				{
					int mode = c.getInt(clippingModeColumn);
					float clipLeft = c.getFloat(clipLeftColumn);
					float clipTop = c.getFloat(clipTopColumn);
					float clipRight = c.getFloat(clipRightColumn);
					float clipBottom = c.getFloat(clipBottomColumn);

					obj.setClippingMode(mode);

					// -1 in all four coordinates means no clip bounds were
					// stored
					if (!(clipLeft == -1 && clipTop == -1 && clipRight == -1 && clipBottom == -1))
					{
						obj.setClipBounds(new RectF(clipLeft, clipTop,
								clipRight, clipBottom));
						DebugLogger.logDebugIfEnabled(DrawingObjectList.class,
								"Restoring Clipping Rect: %s", obj.getClipBounds()
										.toString());
					}
				}

				readEndPoints(db, obj, objId);

				obj.setInfo(readObjectInfo(db, objId));

				// Objects are marked complete only after points and info are loaded.
				obj.setComplete(true);

				objects.add(obj);
			}
			while (c.moveToNext());
		}
		c.close();
		DebugLogger.logDebugIfEnabled(DrawingObjectList.class,
			"Loaded %d drawing objects", objects.size());
		return objects;
	}
}
