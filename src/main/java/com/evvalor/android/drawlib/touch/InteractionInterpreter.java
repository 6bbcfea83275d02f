/*
 * Base for the touch interpreters that TouchView keeps in a sorted set and chooses between.
 * compareTo orders first by layer and then by priority, so a higher layer outranks any priority.
 * Subclasses receive events through handleTouch, hear about hand-offs through onStateChanged and
 * are cleared through reset.
 */
package com.evvalor.android.drawlib.touch;

import android.view.MotionEvent;

public abstract class InteractionInterpreter implements Comparable {

  protected TouchView view;
  private int layer;
  private int priority;
  protected boolean active = false;
  protected int state = 0;

  @Override
  public int compareTo(Object another) {
    return comparePriority((InteractionInterpreter)another);
  }

  public InteractionInterpreter(TouchView view, int priority) {
    this.view = view;
    this.priority = priority;
    // Every interpreter starts in layer 1, and subclasses move it up or down to get ahead of or
    // behind the others.
    this.layer = 1;
  }

  public int getPriority() {
    return priority;
  }

  public int getLayer() {
    return layer;
  }

  public void setLayer(int layer) {
    this.layer = layer;
  }

  public int getState() {
    return state;
  }

  public void setActive(boolean isActive) {
    active = isActive;
  }

  /**
   * Example: layer 2 with priority 0 against layer 1 with priority 9 gives 1, so the first sorts
   * higher. Equal layer and priority give 0, which a TreeSet treats as the same element.
   */
  public int comparePriority(InteractionInterpreter another) {
    int diff = this.getLayer() - another.getLayer();

    if (diff == 0) {
      diff = this.getPriority() - another.getPriority();
    }

    return diff;
  }

  public abstract void onStateChanged(int prevState);

  public abstract void handleTouch(MotionEvent event);

  public abstract void reset();
}
