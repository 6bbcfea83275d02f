/*
 * Tests one analysis page view holder on its own. The track layout is inflated and laid out at 640
 * by 480, so that touch pixels map to fractions of the page, and then the holder is set up and
 * given touches or zoom calls. One test draws a line and undoes and redoes it; the other switches
 * to panning, sets a zoom scale and checks both the listeners and the holder's state.
 */
package com.evvalor.androideye.critique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.evvalor.android.drawlib.drawingobject.DrawingObjectController;
import com.evvalor.android.drawlib.drawingobject.Line;
import com.evvalor.android.drawlib.touch.ZoomTouchInterpreter;
import com.evvalor.android.drawlib.zoom.ZoomEvent;
import com.evvalor.apps.coachseye.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CritiqueViewHolderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private CritiqueViewHolder page() {
        View view = LayoutInflater.from(context).inflate(R.layout.analyze_track, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        // Measuring and layout give the views their 640 by 480 size before the holder is built on
        // them.
        view.layout(0, 0, 640, 480);
        CritiqueViewHolder holder = new CritiqueViewHolder(view);
        holder.setup(0, 640, 480, true);
        return holder;
    }

    private long configWithMode(int mode) {
        for (ToolConfig config : ToolConfigDatabase.getInstance(context).getConfigs()) {
            if (config.getMode() == mode) {
                return config.getId();
            }
        }
        // Fails the test at once when no config has the requested mode.
        throw new AssertionError("No tool with mode " + mode);
    }

    @Test
    public void touchesDrawWithTheSelectedToolAndCanBeUndone() {
        CritiqueViewHolder holder = page();
        holder.applyToolConfig(configWithMode(2), true);

        long down = SystemClock.uptimeMillis();
        // The down point (64,48) is one tenth of the 640 by 480 page, which is why the first X is
        // asserted as 0.1.
        holder.touchView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 64, 48, 0));
        holder.touchView.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 320, 240, 0));
        holder.touchView.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 320, 240, 0));

        DrawingObjectController controller = holder.getDrawingController();
        assertEquals(1, controller.getDrawingObjects().size());
        assertTrue(controller.getDrawingObjects().get(0) instanceof Line);
        assertEquals(0.1, controller.getDrawingObjects().get(0).getFirstX(), 0.01);
        // undo removes the only line and leaves nothing more to undo, and redo then brings the
        // line back.
        assertTrue(controller.undo());
        assertFalse(controller.hasUndo());
        assertTrue(controller.redo());
    }

    @Test
    public void panToolZoomsThePageAndTellsTheListeners() {
        CritiqueViewHolder holder = page();
        holder.applyToolConfig(-1, true);
        holder.setInteractionMode(ZoomTouchInterpreter.ZoomInteractionMode.MODE_PANNING);
        List<ZoomEvent> zooms = new ArrayList<>();
        // The listener keeps every zoom event, so the last one can be checked after setZoomScale.
        holder.addZoomListener((event, flags) -> zooms.add(event));

        holder.setZoomScale(2f);

        // Both the holder's current zoom and the last event sent to listeners carry scale 2, and
        // changing the scale leaves the panning mode as it was.
        assertEquals(2f, holder.getZoomEvent().scale, 0.001f);
        assertEquals(2f, zooms.get(zooms.size() - 1).scale, 0.001f);
        assertEquals(ZoomTouchInterpreter.ZoomInteractionMode.MODE_PANNING, holder.getInteractionMode());
    }
}
