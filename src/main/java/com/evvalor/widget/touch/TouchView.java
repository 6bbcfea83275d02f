/*
 * A View that routes each touch gesture to one of several prioritised TouchInterpreters held in a
 * TreeSet, whose last element is the current top. For the first 250 ms after ACTION_DOWN every
 * interpreter sees each event and the top is recomputed, and the previous top is told when it
 * loses that place. After that the current top becomes active and alone receives the rest of the
 * gesture until the next ACTION_DOWN. Events can also arrive forwarded from a parent layout, which
 * passes them on to sibling views too.
 */
package com.evvalor.widget.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvalor.widget.TouchEventForwardingRelativeLayout;
import com.evvalor.widget.TouchForwardingListener;

import java.util.TreeSet;

public class TouchView extends View implements TouchForwardingListener {
    /**
     * Top interpreter after the previous event, kept so it can be told when another interpreter
     * takes its place.
     */
    private TouchInterpreter lastInterpreter;
    /**
     * Set once one interpreter owns the gesture; cleared on every ACTION_DOWN.
     */
    private TouchInterpreter activeInterpreter;
    private boolean touchEnabled = false;
    /**
     * Ordered by the interpreters' own comparison; two that compare as equal are treated as
     * duplicates and only one is kept.
     */
    private TreeSet<TouchInterpreter> interpreters;
    private long touchDownTime;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        interpreters = new TreeSet<>();
    }

    public TouchView(Context context) {
        this(context, null);
    }

    /**
     * Deletes all touch interpreters from this object
     */
    public void clearInterpreters() {
        interpreters.clear();
    }

    /**
     * Adds a TouchInterpreter to this view
     *
     * @param interpreter the interpreter to add
     */
    public void addInterpreter(TouchInterpreter interpreter) {
        interpreters.add(interpreter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        return dispatchTouch(event);
    }

    private boolean dispatchTouch(MotionEvent event) {
        // A new gesture resets the timer, drops the owner and resets every interpreter.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
            activeInterpreter = null;
            for (TouchInterpreter interpreter : interpreters) {
                interpreter.reset();
            }
        }

        if (activeInterpreter != null) {
            activeInterpreter.handleTouch(event);
        } else {
            TouchInterpreter top = topInterpreter();
            if (top == null) {
                // With no interpreters the event is still consumed but does nothing.
                return true;
            }
            top.setTop(true);

            // After 250 ms the top interpreter takes over the rest of the gesture.
            if (System.currentTimeMillis() - touchDownTime >= 250) {
                setActiveInterpreter(top);
                activeInterpreter.handleTouch(event);
            } else {

                for (TouchInterpreter interpreter : interpreters) {
                    interpreter.handleTouch(event);
                }

                // Recomputed after every interpreter handled the event, since handling can change
                // which one sorts last.
                TouchInterpreter newTop = topInterpreter();
                newTop.setTop(true);
                if (lastInterpreter != null && lastInterpreter != newTop) {
                    // The displaced interpreter receives the new top's state before it is demoted.
                    lastInterpreter.onStateChanged(newTop.getState());
                    lastInterpreter.setTop(false);
                }

                lastInterpreter = newTop;
            }
        }

        return true;
    }

    private void setActiveInterpreter(TouchInterpreter interpreter) {
        activeInterpreter = interpreter;
        activeInterpreter.setTop(true);

        for (TouchInterpreter _interpreter : interpreters) {
            if (_interpreter != activeInterpreter) {
                _interpreter.reset();
            }
        }
    }

    /**
     * Rebuilds the set so interpreters whose sort key changed after insertion are reordered, since
     * a TreeSet does not reorder elements when they change.
     */
    private void sortInterpreters() {
        TreeSet<TouchInterpreter> sorted = new TreeSet<>();
        for (TouchInterpreter interpreter : interpreters) {
            sorted.add(interpreter);
        }

        interpreters = sorted;
    }

    private TouchInterpreter topInterpreter() {
        sortInterpreters();
        return interpreters.size() > 0 ? interpreters.last() : null;
    }

    @Override
    public boolean forwardTouch(TouchEventForwardingRelativeLayout parent, MotionEvent e) {
        // The event is passed to the parent's other children as well as handled here.
        parent.forwardTouchExcept(e, this);
        dispatchTouch(e);
        return true;
    }

}
