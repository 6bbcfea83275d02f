/*
 * Exercises the drawing-object controller under Robolectric. A touch sequence on a controller
 * built from a DrawingObjectFactory creates objects and reports AnnotationEvents to listeners. The
 * controller's undo and redo move those objects out of and back into its list. DrawingObjectWriter
 * and DrawingObjectReader round-trip the whole timeline through an in-memory SQLite database,
 * keyed by an id. A third test builds the tables by hand with no BorderWidth column and checks
 * that the reader still loads such rows. The factory's object type must be set before drawing, or
 * no object appears.
 */
package com.evvalor.android.drawlib.drawingobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.evvalor.android.drawlib.model.AnnotationEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawingObjectControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Plays one stroke on pointer 0, going down at (0.1, 0.2), moving to (0.8, 0.9) and lifting
     * there. The listener appends each event to the caller's list, so a test can check the order
     * in which the controller reported them.
     */
    private DrawingObjectController drawLine(DrawingObjectFactory factory, List<AnnotationEvent> events) {
        DrawingObjectController controller = new DrawingObjectController(context, factory);
        controller.addListener(events::add);
        controller.onTouchPoint(0, 0.1, 0.2, MotionEvent.ACTION_DOWN, false);
        controller.onTouchPoint(0, 0.8, 0.9, MotionEvent.ACTION_MOVE, false);
        controller.onTouchPoint(0, 0.8, 0.9, MotionEvent.ACTION_UP, false);
        return controller;
    }

    @Test
    public void lineIsDrawnUndoneRedoneAndStoredInTheDatabase() {
        DrawingObjectFactory factory = new DrawingObjectFactory(context, 640, 480);
        factory.setColor(Color.RED);
        // Type 2 is the value the reader later gives back as a Line with drawing mode 2.
        factory.setObjectType(2);
        List<AnnotationEvent> events = new ArrayList<>();
        DrawingObjectController controller = drawLine(factory, events);

        // One event for each touch phase: the down creates the object, the move reports progress
        // and the up completes it.
        assertEquals(List.of(AnnotationEvent.CREATED, AnnotationEvent.IN_PROGRESS, AnnotationEvent.COMPLETE), events);
        assertEquals(1, controller.getDrawingObjects().size());
        assertTrue(controller.getDrawingObjects().get(0) instanceof Line);

        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Renders every object into a small bitmap; the test only needs this call to finish
        // without throwing.
        controller.getAllObjects().drawFrame(new Canvas(bitmap), -1, new android.graphics.Rect(0, 0, 64, 48));

        assertTrue(controller.undo());
        assertEquals(0, controller.getDrawingObjects().size());
        assertTrue(controller.hasRedo());
        assertTrue(controller.redo());
        assertEquals(1, controller.getDrawingObjects().size());
        assertFalse(controller.hasRedo());

        // create(null) opens a memory-backed database, so nothing is left behind between runs.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Rows are written under id 3. Reading id 4 afterwards returns nothing, which shows that
        // stored objects are scoped by that id.
        new DrawingObjectWriter(controller.getAllObjects()).writeDrawingObjects(db, 3);
        DrawingObjectList read = DrawingObjectReader.readDrawingObjects(db, 3, factory);
        // The timeline keeps the undone line, removed, beside the redone copy.
        assertEquals(2, read.size());
        assertTrue(read.get(0).isRemoved());
        DrawingObject line = read.get(1);
        assertFalse(line.isRemoved());
        assertTrue(line instanceof Line);
        assertEquals(2, line.getDrawingMode());
        assertEquals(0.1, line.getFirstPoint().x, 1e-6);
        assertEquals(0, DrawingObjectReader.readDrawingObjects(db, 4, factory).size());
    }

    @Test
    public void touchWithNoToolCreatesNothingAndNewObjectClearsRedo() {
        DrawingObjectFactory factory = new DrawingObjectFactory(context, 640, 480);
        List<AnnotationEvent> events = new ArrayList<>();
        DrawingObjectController controller = drawLine(factory, events);
        // No object type was set, so no tool exists: the first event is NONE and nothing is added
        // to the list.
        assertEquals(AnnotationEvent.NONE, events.get(0));
        assertEquals(0, controller.getDrawingObjects().size());
        assertNull(controller.getCurrentTool());

        factory.setColor(Color.BLUE);
        factory.setObjectType(1);
        // A fresh controller appends to the same event list. After its undo, a new down touch
        // starts another object, and that empties the redo stack.
        controller = drawLine(factory, events);
        controller.undo();
        controller.onTouchPoint(0, 0.5, 0.5, MotionEvent.ACTION_DOWN, false);
        assertFalse(controller.hasRedo());
        // At most one object is in the list here, so two undos in a row cannot both succeed.
        assertFalse(controller.undo() && controller.undo());
    }

    @Test
    public void anOldCritiqueWithoutBorderWidthStillLoads() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Creates the three tables with the older column set, leaving out BorderWidth, and then
        // inserts one type-2 object with a single end point.
        db.execSQL("CREATE TABLE DrawingObjects (ObjectID INTEGER, ObjectType INTEGER, Color INTEGER,"
                + " CreationTime INTEGER, RemovalTime INTEGER, OriginX REAL, OriginY REAL, PaintWidth REAL)");
        db.execSQL("CREATE TABLE EndPoints (ObjectID INTEGER, TimeStamp INTEGER, X REAL, Y REAL)");
        db.execSQL("CREATE TABLE DrawingObjectInfo (ObjectID INTEGER, InfoTitle TEXT, InfoValue TEXT)");
        db.execSQL("INSERT INTO DrawingObjects VALUES (1, 2, " + Color.RED + ", 0, -1, .1, .2, 2)");
        db.execSQL("INSERT INTO EndPoints VALUES (1, 0, .8, .9)");

        // This overload of readDrawingObjects takes no id, matching rows that were inserted
        // without one.
        DrawingObjectList read = DrawingObjectReader.readDrawingObjects(db, new DrawingObjectFactory(context, 640, 480));
        assertEquals(1, read.size());
        assertTrue(read.get(0) instanceof Line);
    }
}
