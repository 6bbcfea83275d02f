package com.evvalor.android.drawlib.model;

/**
 * What changed in the drawing objects, as told to an AnnotationListener.
 */
public enum AnnotationEvent {
    NONE,
    CREATED,
    COMPLETE,
    CANCELLED,
    IN_PROGRESS,
    CLEARED,
    UNDO,
    REDO,
    BATCH
}
