/*
 * Renders a DrawingObjectSource's objects, keeping finished static objects in an off-screen bitmap
 * that is redrawn only when marked dirty. Annotation events, a new data source, a size change or
 * turning the cache back on set the dirty flag. drawView then repaints the bitmap, copies its
 * zoomRect region onto the canvas, and draws the unfinished current object and any animated
 * objects live on top under the zoom transform. With the cache off, every object is redrawn into
 * the bitmap each frame. onDraw keeps invalidating while any non-removed object is animated, and
 * detaching frees the bitmap.
 */
package com.evvalor.android.drawlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.evvalor.android.drawlib.drawingobject.DrawingObject;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectList;
import com.evvalor.android.drawlib.model.AnnotationEvent;
import com.evvalor.android.drawlib.model.AnnotationListener;
import com.evvalor.android.drawlib.model.DrawingObjectSource;
import com.evvalor.utilities.BitmapUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.RectUtils;

import java.util.List;

/**
 * View that draws the objects of a {@link DrawingObjectSource}, optionally through a bitmap cache.
 */

public class DrawingView extends View implements AnnotationListener {

  private DrawingObjectSource dataSource;
  /**
   * Sized to the view in onSizeChanged; it is null before the first non-zero size, after release,
   * or when allocation fails, and in each of those cases drawView draws straight to the canvas.
   */
  private Bitmap cacheBitmap;
  private Rect cacheSourceRect = new Rect();
  private Rect clipBounds = new Rect();
  /**
   * Region of the cache bitmap, in cache pixels, shown across the canvas clip; reset to the full
   * view on each size change.
   */
  private Rect zoomRect = null;
  /**
   * The scratch rectangles below are reused across frames and carry no meaning between calls.
   */
  private Rect clippedSourceRect = new Rect();
  private Rect destRect = new Rect();
  private Rect objectClipRect = new Rect();
  private boolean cacheEnabled = true;
  private boolean cacheDirty = false;

  private Canvas cacheCanvas = new Canvas();

  public DrawingView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onAnnotationEvent(AnnotationEvent evt) {
    // In-progress and none events only repaint, because the unfinished object is drawn live over
    // the cache; every other event rebuilds the cache.
    if (evt != AnnotationEvent.IN_PROGRESS && evt != AnnotationEvent.NONE) {
      cacheDirty = true;
    }

    postInvalidate();
  }
  
  public void setDataSource(DrawingObjectSource objectSource) {
    dataSource = objectSource;
    cacheDirty = true;
    postInvalidate();
  }

  public DrawingObjectSource getDataSource() {
    return dataSource;
  }
  
  /**
   * Draws the part of the source rectangle that lies within the bitmap, shrinking a copy of the
   * destination rectangle to match the clipped source. The passed rectangles are not modified.
   */
  public void drawCacheBitmap(Canvas canvas, Bitmap bitmap, Rect source, Rect destination) {
    RectUtils.copyRect(clippedSourceRect, source);
    RectUtils.copyRect(destRect, destination);

    // Example: source (-100, 0, 900, 1000) on a 1000-pixel-wide bitmap with a destination 500
    // wide: left clips to 0, ll is 100, and the destination's left moves by 100 * 500 / 1000 = 50.
    clippedSourceRect.left = Math.max(0, clippedSourceRect.left);
    clippedSourceRect.top = Math.max(0, clippedSourceRect.top);
    clippedSourceRect.right = Math.min(bitmap.getWidth(), clippedSourceRect.right);
    clippedSourceRect.bottom = Math.min(bitmap.getHeight(), clippedSourceRect.bottom);

    if (!clippedSourceRect.equals(source)) {
      float ll = clippedSourceRect.left - source.left;
      float rr = clippedSourceRect.right - source.right;
      float tt = clippedSourceRect.top - source.top;
      float bb = clippedSourceRect.bottom - source.bottom;

      // Each destination edge moves by the same share of the destination as was cut from the
      // source; the cast truncates toward zero.
      destRect.left += (int) ((ll * destination.width()) / source.width());
      destRect.right += (int) ((rr * destination.width()) / source.width());
      destRect.top += (int) ((tt * destination.height()) / source.height());
      destRect.bottom += (int) ((bb * destination.height()) / source.height());
    }

    canvas.drawBitmap(bitmap, clippedSourceRect, destRect, null);
  }

  private DrawingObject getPreviousObject() {
    DrawingObject prior = null;
    // The second-to-last object is passed as prior when drawing the current object; it is null
    // when there are fewer than two objects.
    int numObjects = dataSource.getDrawingObjects().size();

    if (numObjects > 1) {
      List<DrawingObject> objects = dataSource.getDrawingObjects();
      prior = objects.get(numObjects - 2);
    }
    
    return prior;
  }

  public void drawView(Canvas canvas) {
    // The source, canvas and bitmap must all exist for cached drawing; otherwise the objects are
    // drawn straight onto the canvas.
    if (!(dataSource == null || cacheCanvas == null || cacheBitmap == null)) {
      canvas.getClipBounds(clipBounds);

      if (cacheEnabled) {
        redrawCache();
        
        drawCacheBitmap(canvas, cacheBitmap, this.zoomRect, this.clipBounds);
        
        DrawingObject currentObject = dataSource.getCurrentObject();
        DrawingObject prior = getPreviousObject();
        
        //  If there's a drawing to do, draw it on top of the cached bitmap
        if (currentObject != null && !currentObject.isComplete()) {
          canvas.getClipBounds(objectClipRect);  
          canvas.save();
          // The zoom transform is applied inside save and restore, so it does not affect the
          // bitmap copy or the later animated draws.
          DrawingObject.applyCanvasTransform(canvas, objectClipRect, getZoomRect());
          
          currentObject.drawIfVisible(canvas, prior, objectClipRect.width(),
                                                      objectClipRect.height(), Long.MAX_VALUE);
          
          canvas.restore();
        }
        
        // Animated complete objects are never cached, so they are drawn here on every frame.
        drawObjectsOnCanvas(canvas);        
      } else {
        // Clears and refills the bitmap every frame with all objects, including incomplete and
        // animated ones, then copies the zoomRect region, or the whole view when zoomRect is null.
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        DrawingObject prior = null;
        for (DrawingObject obj : dataSource.getDrawingObjects()) {
          obj.drawIfVisible(cacheCanvas, prior, clipBounds.width(), clipBounds.height(), Long.MAX_VALUE);
          prior = obj;
        }
        
        //  Normal rendering to visible canvas.
        canvas.drawBitmap(cacheBitmap, (this.zoomRect != null) ? this.zoomRect : cacheSourceRect, clipBounds, null);
      }
    }
    else {
      DebugLogger.logWarning(this, "Drawing without bitmap cache!");
      if (dataSource != null) {
        DrawingObjectList.drawAll(canvas, Long.MAX_VALUE, this.zoomRect, dataSource.getDrawingObjects());
      }
    }
  }

  /**
   * Tries ARGB_8888 first, and only on KitKat or older retries with ARGB_4444 after running out of
   * memory; returns null if every attempt fails.
   */
  private static Bitmap createCacheBitmap(int width, int height) {
    Bitmap bitmap = null;

    try {
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError argb8888Error) {
      DebugLogger.logErrorWithThrowable(DrawingView.class, argb8888Error, "OutOfMemory while creating ARGB_8888 cache");  
      
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
        try {
          bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        } catch (OutOfMemoryError argb4444Error) {
          DebugLogger.logErrorWithThrowable(DrawingView.class, argb4444Error, "OutOfMemory while creating ARGB_4444 cache");
        }
      }

    }

    return bitmap;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    DebugLogger.logDebug(this, "onSizeChanged: %d x %d", w, h);
    super.onSizeChanged(w, h, oldw, oldh);

    // The old bitmap is freed before the new one is allocated, so the two never exist at the same
    // time.
    BitmapUtils.recycleAll(cacheBitmap);
    cacheBitmap = null;
    // A zero dimension leaves cacheBitmap null, which sends drawView to the uncached fallback.
    if (w != 0 && h != 0) {
      this.zoomRect = new Rect(0, 0, w, h);
      cacheSourceRect.set(0, 0, w, h);
      cacheBitmap = createCacheBitmap(w, h);
      if (cacheCanvas == null) {
        cacheCanvas = new Canvas();
      }
      cacheCanvas.setBitmap(cacheBitmap);
    }
    cacheDirty = true;
  }

  public void setZoomRect(Rect zoomRect) {
    this.zoomRect = zoomRect;
    postInvalidate();
  }

  public Rect getZoomRect() {
    return zoomRect;
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    if (canvas != null) {
      drawView(canvas);
    }

    DrawingObjectSource ds = dataSource;
    if (ds != null) {
      for (DrawingObject obj : ds.getDrawingObjects()) {
        // One animated object is enough to schedule the next frame, so invalidation continues
        // until every object stops animating or is removed.
        if (obj.isAnimated() && !obj.isRemoved() ){
          postInvalidate();
          break;
        }
      }
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    releaseResources();
  }

  /**
   * cacheCanvas becomes null and is recreated only in onSizeChanged; until then drawView takes the
   * direct path.
   */
  public void releaseResources() {
    DebugLogger.logDebugIfEnabled(this, "Freeing DrawingView resources");
    if (cacheCanvas != null){
      cacheCanvas.setBitmap(null);
      cacheCanvas = null;
    }

    BitmapUtils.recycleAll(cacheBitmap);
    cacheBitmap = null;
    destroyDrawingCache();
  }
  
  private void redrawCache() {
    if (cacheDirty) {
      cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      DrawingObject prior = null;

      for (DrawingObject obj : dataSource.getDrawingObjects()) {
        // Only complete, static objects go into the cache, and prior advances only when an object
        // was actually drawn.
        if (obj.isComplete() && !obj.isAnimated()) {
          // The cache holds the whole view, unzoomed, so objects are drawn at the view's size.
          boolean drawn = obj.drawIfVisible(cacheCanvas, prior, getWidth(), getHeight(), Long.MAX_VALUE);
          if (drawn) {
            prior = obj;
          }
        }
      }
      
      cacheDirty = false;
    }
  }
  
  private void drawObjectsOnCanvas(Canvas canvas) {
    DrawingObject prior = null;
    
    for (DrawingObject object : dataSource.getDrawingObjects()) {
      // Complete objects excluded from the cache by being animated are the ones drawn live here.
      if (object != null && !object.isRemoved() && object.isAnimated() && object.isComplete()) {
        canvas.getClipBounds(objectClipRect);  
        canvas.save();
        DrawingObject.applyCanvasTransform(canvas, objectClipRect, getZoomRect());
        
        boolean drawn = object.drawIfVisible(canvas, prior, objectClipRect.width(),
                                                    objectClipRect.height(), Long.MAX_VALUE);
        if (drawn) {
          prior = object;
        }
        
        canvas.restore();
      }
    }
  }
  
  public void setEnableCache(boolean enable){
    // Only a switch from off to on marks the cache dirty, because the uncached path has filled the
    // bitmap with every object, including animated and incomplete ones.
    if (enable && !cacheEnabled) {
      cacheDirty = true;
    }
    cacheEnabled = enable;
  }
 
}
