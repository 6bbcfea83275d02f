/*
 * Saves a DrawingObjectList to SQLite in three linked tables. DrawingObjects gets one row per
 * object, EndPoints one row per recorded point and DrawingObjectInfo one row per info property,
 * all joined by the ObjectID generated on insert. writeDrawingObjects first makes sure the tables
 * exist, then writes the objects in list order, each inside its own transaction. The stored
 * columns match what DrawingObjectReader expects, so the objects can be rebuilt.
 */
package com.evvalor.android.drawlib.drawingobject;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;

import com.evvalor.utilities.DebugLogger;

import java.util.Stack;

public class DrawingObjectWriter
{
	private final DrawingObjectList objects;

	public DrawingObjectWriter(DrawingObjectList objects)
	{
		this.objects = objects;
	}

	private void createDrawingObjectsTable(SQLiteDatabase db)
	{
		DebugLogger.logDebugIfEnabled(DrawingObjectWriter.this,
			"Creating Drawing Objects Table");
		// ObjectID is AUTOINCREMENT, so each object gets a fresh key that links its rows in the
		// other tables, and the reader restores objects in ObjectID order.
		db.execSQL("CREATE TABLE IF NOT EXISTS DrawingObjects "
				+ "(ObjectID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "ObjectTrack INTEGER,"
				+ "ObjectVersion INTEGER,"
				+ "ObjectType INTEGER,"
				+ "Color INTEGER,"
				+ "CreationTime INTEGER,"
				+ "RemovalTime INTEGER,"
				+ "OriginX REAL,"
				+ "OriginY REAL,"
				+ "PaintWidth REAL,"
				+ "BorderWidth REAL,"
				+ "clipMode INTEGER,"
				+ "clipLeft REAL,"
				+ "clipTop REAL,"
				+ "clipRight REAL,"
				+ "clipBottom REAL,"
				+ "scale REAL"
				+ ");");
	}

	private void createEndPointsTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS EndPoints "
				+ "(ObjectID INTEGER,"
				+ " TouchCount INTEGER,"
				+ "TimeStamp INTEGER,"
				+ "X REAL,"
				+ "Y REAL"
				+ ");");
	}

	private void createDrawingObjectInfoTable(SQLiteDatabase db)
	{
		DebugLogger.logDebugIfEnabled(DrawingObjectWriter.this,
			"Creating Drawing Object Info Table");
		// The composite key allows each title only once per object, which matches
		// stringPropertyNames giving distinct names.
		db.execSQL("CREATE TABLE IF NOT EXISTS DrawingObjectInfo "
				+ "(ObjectID INTEGER,"
				+ "InfoTitle TEXT,"
				+ "InfoValue TEXT,"
				+ "PRIMARY KEY (ObjectID, InfoTitle)"
				+ ");");
	}

	/**
	 * Called by writeDrawingObjects to write a specific DrawingObject
	 * 
	 * @param db
	 *            The database
	 * @param obj
	 *            The DrawingObject to write
	 * @param trackId
	 *            The TrackID of the track the DrawingObject belongs to
	 */
	protected void writeDrawingObject(SQLiteDatabase db, DrawingObject obj,
		int trackId)
	{
		DebugLogger.logDebugIfEnabled(DrawingObjectWriter.this,
			"Writing drawing object: %s", obj.getTypeName());
		db.beginTransaction();
		ContentValues objValues = new ContentValues();
		
		objValues.put("ObjectTrack", trackId);
		// Version 5 passes the reader's version >= 3 and >= 4 checks, so PaintWidth and
		// BorderWidth are read back as actual widths rather than inset-relative values, and scale
		// is restored.
		objValues.put("ObjectVersion", 5);
		objValues.put("ObjectType", obj.getDrawingMode());
		objValues.put("Color", obj.getStrokeColor());
		objValues.put("CreationTime", obj.getStartTime());
		objValues.put("RemovalTime", obj.getRemoveTimeStamp());
		objValues.put("OriginX", obj.getFirstX());
		objValues.put("OriginY", obj.getFirstY());
		objValues.put("PaintWidth", obj.getStrokeWidth());
		objValues.put("BorderWidth", obj.getSecondaryStrokeWidth());
		objValues.put("clipMode", obj.getClippingMode());
		
		RectF clipBounds = obj.getClipBounds();
		
		// Without bounds, all four coordinates are written as -1, which the reader treats as no
		// stored clip rectangle while still restoring clipMode.
		if (clipBounds == null)
		{
			objValues.put("clipLeft", -1);
			objValues.put("clipTop", -1);
			objValues.put("clipRight", -1);
			objValues.put("clipBottom", -1);
		}
		else
		{
			DebugLogger.logDebugIfEnabled(DrawingObjectWriter.this,
					"Saving Clipping Rect: %s", clipBounds.toString());
			objValues.put("clipLeft", clipBounds.left);
			objValues.put("clipTop", clipBounds.top);
			objValues.put("clipRight", clipBounds.right);
			objValues.put("clipBottom", clipBounds.bottom);
		}
		objValues.put("scale", obj.getScale());

		// The returned row id becomes the ObjectID foreign key for every EndPoints and
		// DrawingObjectInfo row written below.
		long objId = db.insert("DrawingObjects", null, objValues);

		// The stack index i is stored as TouchCount, and the reader passes it back to setEndPoint,
		// so each point returns to the same stack.
		for (int i = 0; i < obj.getEndPointStacks().size(); ++i)
		{
			Stack<TimeStampPoint> endPointStack = obj.getEndPointStacks().get(i);

			for (TimeStampPoint endPoint : endPointStack)
			{

				ContentValues endPointValues = new ContentValues();
				endPointValues.put("ObjectID", objId);
				endPointValues.put("TouchCount", i);
				endPointValues.put("TimeStamp", endPoint.timeStamp);
				endPointValues.put("X", endPoint.x);
				endPointValues.put("Y", endPoint.y);
				db.insert("EndPoints", null, endPointValues);
			}
		}

		DrawingObjectInfo info = obj.getInfo();
		// One ContentValues is reused because each pass overwrites the same three keys before
		// inserting.
		ContentValues values = new ContentValues();
		
		for (String propName : info.stringPropertyNames())
		{
			values.put("ObjectID", objId);
			values.put("InfoTitle", propName);
			values.put("InfoValue", info.getProperty(propName));
			db.insert("DrawingObjectInfo", null, values);
		}
		
		// Marking the transaction successful before endTransaction commits this object's rows in
		// all three tables together; otherwise they would be rolled back.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Writes the Drawing Objects to a database
	 * 
	 * @param db
	 *            The database to write to
	 * @param trackId
	 *            The track the objects belong to
	 */
	public void writeDrawingObjects(SQLiteDatabase db, int trackId)
	{
		DebugLogger.logDebugIfEnabled(DrawingObjectWriter.this,
			"Writing %d drawing objects to track: %d [%s]", objects.size(),
			trackId, db.getPath());
		// The tables are created before any insert. IF NOT EXISTS keeps existing rows, so writing
		// again to the same database adds new rows rather than replacing old ones.
		createDrawingObjectsTable(db);
		createEndPointsTable(db);
		createDrawingObjectInfoTable(db);
		for (DrawingObject drawingObject : objects)
		{
			writeDrawingObject(db, drawingObject, trackId);
		}
	}
}
