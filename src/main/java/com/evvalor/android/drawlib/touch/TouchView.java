/*
 * A View that decides which of several InteractionInterpreter instances gets touch input, keeping
 * them in a TreeSet ordered by layer and priority. Each down resets every interpreter and clears
 * the choice. During the first 250 ms every interpreter sees each event; afterwards the
 * highest-ordered one is marked active, and the previously favoured one is told of the change and
 * deactivated. The first event 250 ms or more after the down locks in the highest interpreter,
 * resets the others and from then on goes only to it. Events arrive directly or are forwarded from
 * a TouchEventForwardingRelativeLayout after being offset into this view.
 */
package com.evvalor.android.drawlib.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvalor.android.drawlib.view.TouchEventForwardingRelativeLayout;

import java.util.TreeSet;

public class TouchView extends View implements TouchEventForwardingRelativeLayout.TouchReceiver {

  private boolean interactionLocked = false;
  private TreeSet<InteractionInterpreter> interpreters =
      new TreeSet<InteractionInterpreter>();

  private InteractionInterpreter activeInterpreter;
  private InteractionInterpreter lastInterpreter;
  private long downTime;

  public TouchView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void clearInterpreters() {
    interpreters.clear();
  }

  public void addInterpreter(InteractionInterpreter interpreter) {
    interpreters.add(interpreter);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }

    return dispatchEvent(event);
  }

  private boolean dispatchEvent(MotionEvent event) {
    
    if(event.getAction() == MotionEvent.ACTION_DOWN) {
      downTime = System.currentTimeMillis();
      // A new gesture clears the locked interpreter, and the resets that follow can change layers
      // and therefore the ordering.
      activeInterpreter = null;
      for (InteractionInterpreter interpreter : interpreters) {
        interpreter.reset();
      }
    }

    if (activeInterpreter != null) {
      activeInterpreter.handleTouch(event);
      return true;
    }
    
    // Requires at least one added interpreter; with an empty set this is null.
    InteractionInterpreter interpretor = getHighestPriorityInterpretor();

    interpretor.setActive(true);

    // We're still listening in if we're ambiguous
    long timeOut = 250; // ms
    if (System.currentTimeMillis() - downTime >= timeOut) {
  	setActiveInterpreter(interpretor);
  	activeInterpreter.handleTouch(event);
  	return true;
    } else {
	for (InteractionInterpreter interpreter : interpreters) {
	    interpreter.handleTouch(event);
	}
	
	// Handling the event can change layers (a zoom beyond 0.01 raises zoom to layer 2), so the
	// winner is chosen again after dispatch.
	interpretor = getHighestPriorityInterpretor();
        
	// Things can get complicated with prioritization changes before things stabilize in the first 250ms
	interpretor.setActive(true);
        if (lastInterpreter != null && lastInterpreter != interpretor) {
            lastInterpreter.onStateChanged(interpretor.getState());
            lastInterpreter.setActive(false);
        } 
        lastInterpreter = interpretor;
        
        return true;
    }
    
    
  }

  private void setActiveInterpreter(InteractionInterpreter interpreter) {
    activeInterpreter = interpreter;
    interpreter.setActive(true);

    for (InteractionInterpreter interp : interpreters) {
      if (interp != activeInterpreter) {
        interp.reset();
      }
    }
  }

  /**
   * A TreeSet does not re-sort when layers change in place, so a fresh set is built; elements that
   * now compare equal collapse into one.
   */
  private void resortInterpreters() {
    TreeSet<InteractionInterpreter> newSet = new TreeSet<InteractionInterpreter>();
    for (InteractionInterpreter interpreter : interpreters) {
      newSet.add(interpreter);
    }
    interpreters = newSet;
  }

  private InteractionInterpreter getHighestPriorityInterpretor() {
    resortInterpreters();
    return interpreters.size() > 0 ? interpreters.last() : null;
  }

  @Override
  public boolean onTouchForwarded(TouchEventForwardingRelativeLayout rel, MotionEvent event) {
    rel.offsetEventToView(event, this);
    // The result is ignored, so a forwarded event always counts as handled.
    dispatchEvent(event);
    return true;
  }
}
