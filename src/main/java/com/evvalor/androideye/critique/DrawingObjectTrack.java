/*
 * Wraps a drawing controller as a critique track. It passes the recorder's clock to the
 * controller, writes every drawing object under its object id when the critique finishes, and on
 * reset syncs and then finishes all objects.
 */
package com.evvalor.androideye.critique;

import android.database.sqlite.SQLiteDatabase;

import com.evvalor.android.drawlib.drawingobject.DrawingObjectController;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectWriter;
import com.evvalor.androideye.data.CritiqueDatabase;
import com.evvalor.utilities.TimeProvider;

public class DrawingObjectTrack implements CritiqueTrack
{
    DrawingObjectController drawingObject;
    int objectId;
    public DrawingObjectTrack(DrawingObjectController draw, int id)
    {
        drawingObject = draw;
        objectId = id;
    }
    
    @Override
    public void removeFromDatabase(CritiqueDatabase db)
    {
        // Opens its own writable connection and closes it after the write, so no connection
        // outlives the call.
        SQLiteDatabase sqliteDatabase = db.getWritableDatabase();
        DrawingObjectWriter writer = new DrawingObjectWriter(drawingObject.getAllObjects());
        writer.writeDrawingObjects(sqliteDatabase, objectId);
        sqliteDatabase.close();        
    }
    
    @Override
    public void setTimebase(TimeProvider mTimer)
    {
        drawingObject.setClock(mTimer);
    }
    
    @Override
    public void reset()
    {
        drawingObject.syncAllObjects();
        drawingObject.finishAll();
    }
    
}
