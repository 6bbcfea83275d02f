/*
 * Receives annotation events; DrawingView implements it to decide whether to rebuild its cached
 * drawing.
 */
package com.evvalor.android.drawlib.model;

public interface AnnotationListener {
  void onAnnotationEvent(AnnotationEvent evt);
}
