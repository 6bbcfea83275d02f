/*
 * Supplies the list of drawn objects and the object being drawn, which DrawingView renders.
 */
package com.evvalor.android.drawlib.model;

import com.evvalor.android.drawlib.drawingobject.DrawingObject;

import java.util.List;

public interface DrawingObjectSource {

  public List<DrawingObject> getDrawingObjects();

  public DrawingObject getCurrentObject();
}
