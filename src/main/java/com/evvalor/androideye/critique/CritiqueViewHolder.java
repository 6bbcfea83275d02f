package com.evvalor.androideye.critique;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalor.android.drawlib.drawingobject.DrawingObject;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectController;
import com.evvalor.android.drawlib.drawingobject.DrawingObjectFactory;
import com.evvalor.android.drawlib.touch.ObjectTouchInterpreter;
import com.evvalor.android.drawlib.touch.TouchView;
import com.evvalor.android.drawlib.touch.ZoomTouchInterpreter;
import com.evvalor.android.drawlib.view.DrawingView;
import com.evvalor.android.drawlib.zoom.ZoomEvent;
import com.evvalor.androideye.critique.tools.TrackDrawingFactory;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.CastUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.DeviceUtils;
import com.evvalor.utilities.RectUtils;
import com.evvalor.utilities.ViewUtils2;

import java.util.Stack;

/**
 * Holds one page's annotation stack: a drawing view for stored objects, a touch view for input,
 * and an optional zoom interpreter. setup must run before any method other than the view getters.
 */
public class CritiqueViewHolder extends RecyclerView.ViewHolder
{
    /**
     * The view that accepts touches and draws handles.
     */
    public final TouchView touchView;
    /**
     * The view that draws stored database objects.
     */
    public final DrawingView drawingView;
    private DrawingObjectController drawingController;
    private DrawingObjectFactory drawingModel;
    private ObjectTouchInterpreter touchInterpreter;
    private PlaybackEventRecorder pageState;
    private int width;
    private int height;
    private ZoomTouchInterpreter zoomInterpreter;

    public CritiqueViewHolder(View itemView)
    {
        super(itemView);
        touchView = (TouchView)ViewUtils2.findRequiredChild(itemView, R.id.touchView);
        drawingView = (DrawingView)ViewUtils2.findRequiredChild(itemView, R.id.drawingView);
    }

    /**
     * Builds the controller, touch and zoom wiring for one track. width and height are the page
     * size; saveState stores them, and restoreState rescales to them.
     */
    public void setup(int track, int width, int height, boolean includeZoom)
    {
        drawingModel = new TrackDrawingFactory(getContext(), width, height, null, track);
        this.width = width;
        this.height = height;

        drawingController = new DrawingObjectController(getContext().getApplicationContext(), drawingModel);
        drawingController.addListener(drawingView);

        // The drawing layer depends on the track and on whether the device is a tablet.
        if (track == 0)
        {
            if (DeviceUtils.isTablet())
            {
                drawingController.setLayer(4);
            }

            else
            {
                drawingController.setLayer(8);
            }
        }

        else
        {
            if (DeviceUtils.isTablet())
            {
                drawingController.setLayer(1);
            }

            else
            {
                drawingController.setLayer(2);
            }
        }

        touchInterpreter = new ObjectTouchInterpreter(touchView, 1);
        touchView.addInterpreter(touchInterpreter);

        // The objects are saved in the drawing data source, so tell him where he can
        // get the data from.
        drawingView.setDataSource(drawingController);

        // The touch interpreter hands created objects and state changes to the
        // controller.
        touchInterpreter.setSource(drawingController);
        touchInterpreter.addListener(drawingController);
        if (includeZoom)
        {
            // Zoom starts in MODE_NONE until setInteractionMode or restoreState changes it.
            // Without includeZoom, zoomInterpreter stays null and the zoom getters fall back to
            // identity or MODE_NONE.
            zoomInterpreter = new ZoomTouchInterpreter(getContext(), touchView, 0);
            zoomInterpreter.setInteractionMode(ZoomTouchInterpreter.ZoomInteractionMode.MODE_NONE);
            zoomInterpreter.setListenerFlags(track);
            zoomInterpreter.addZoomListener(drawingController);
            touchView.addInterpreter(zoomInterpreter);
        }

        else
        {
            zoomInterpreter = null;
        }

        pageState = new PlaybackEventRecorder(track);

        // Start at the identity zoom.
        setZoomEvent(ZoomEvent.IDENTITY);
    }

    private Context getContext()
    {
        return itemView.getContext();
    }

    /**
     * Leaves only the object interpreter attached, dropping the zoom interpreter that setup added.
     */
    public void resetTouch()
    {
        touchView.clearInterpreters();
        touchView.addInterpreter(touchInterpreter);
    }

    /**
     * Leaves only the zoom interpreter attached, so touches no longer reach the object
     * interpreter. Without a zoom interpreter, only the object interpreter stays attached.
     */
    public void resetZoomTouch()
    {
        touchView.clearInterpreters();
        touchView.addInterpreter(zoomInterpreter != null ? zoomInterpreter : touchInterpreter);
    }

    public DrawingView getDrawingView()
    {
        return drawingView;
    }

    public ObjectTouchInterpreter getTouchInterpreter()
    {
        return touchInterpreter;
    }

    public PlaybackEventRecorder getPageState()
    {
        return pageState;
    }

    public ZoomEvent getZoomEvent()
    {
        return (zoomInterpreter != null) ? zoomInterpreter.getZoomEvent() : ZoomEvent.IDENTITY;
    }

    public void addZoomListener(ZoomTouchInterpreter.ZoomListener listener)
    {
        if (zoomInterpreter != null)
        {
            zoomInterpreter.addZoomListener(listener);
        }

        else
        {
            DebugLogger.logDebug(this, "Ignoring zoom listener: %s", listener.getClass().getSimpleName());
        }
    }

    /**
     * Directly changes the interaction mode of the inner zoom interpreter.
     * Does nothing when there is no zoom interpreter.
     *
     * @param mode The mode.
     */
    public void setInteractionMode(ZoomTouchInterpreter.ZoomInteractionMode mode)
    {
        if (zoomInterpreter != null)
        {
            zoomInterpreter.setInteractionMode(mode);
        }
    }

    /**
     * Returns the current interaction mode of the zoom interpreter.
     *
     * @return The mode, or MODE_NONE when there is no zoom interpreter.
     */
    public ZoomTouchInterpreter.ZoomInteractionMode getInteractionMode()
    {
        if (zoomInterpreter != null)
        {
            return zoomInterpreter.getInteractionMode();
        }

        return ZoomTouchInterpreter.ZoomInteractionMode.MODE_NONE;
    }

    public DrawingObjectController getDrawingController()
    {
        return drawingController;
    }

    public DrawingObjectFactory getDrawingModel()
    {
        return drawingModel;
    }

    private void applyZoom(ZoomEvent zoomEvent)
    {
        // Rescale the clip bounds of the drawing controller.
        Rect clipBounds = zoomEvent.toRect(getDrawingView().getWidth(), getDrawingView().getHeight());
        // The controller takes the clip as fractions of the view. Example: a 1000x500 view with
        // clip (250,125,750,375) gives (0.25,0.25,0.75,0.75).
        RectF normalizedClipBounds = RectUtils.toNormalizedRectF(clipBounds, getDrawingView().getWidth(),
            getDrawingView().getHeight());
        getDrawingController().setClipBounds(normalizedClipBounds);

        getDrawingView().setZoomRect(clipBounds);

        // Change the object bounds to be relative to the clip area.
        getTouchInterpreter().setBounds(clipBounds);
    }

    /**
     * Applies the given zoom event to the drawing view, the controller and
     * the touch interpreter.
     *
     * @param zoomEvent The zoom event to use.
     */
    public void setZoomEvent(final ZoomEvent zoomEvent)
    {
        // A width of 0 means the view is not laid out yet.
        if (getDrawingView().getWidth() > 0)
        {
            applyZoom(zoomEvent);
        }

        else
        {
            // The drawing view has no width yet; apply the zoom once it is laid out.
            getDrawingView().post(() -> applyZoomLater(zoomEvent));
        }
    }

    /**
     * Applies a zoom event after the drawing view is initialized.
     *
     * @param zoomEvent The event to apply.
     */
    private void applyZoomLater(ZoomEvent zoomEvent)
    {
        applyZoom(zoomEvent);
    }

    /**
     * Changes the scale of the zoom event contained by the interpreter.
     *
     * @param zoomScale The desired zoom scale.
     */
    public void setZoomScale(float zoomScale)
    {
        // Requires setup with includeZoom; zoomInterpreter is null otherwise.
        zoomInterpreter.applyZoomEvent(zoomInterpreter.getZoomEvent().withScale(zoomScale));
    }

    public void saveState(Bundle outState)
    {
        // These keys must match those read in restoreState. width and height record the size the
        // objects were drawn at.
        outState.putSerializable("annotationRedoStack", drawingController.getRedoStack());
        outState.putSerializable("annotationDrawStack", drawingController.getAllObjects());
        outState.putInt("width", width);
        outState.putInt("height", height);

        if (zoomInterpreter != null)
        {
            outState.putParcelable("_zoom_state", zoomInterpreter.getZoomEvent());
            outState.putString("interactionMode", zoomInterpreter.getInteractionMode().name());
        }
    }

    /**
     * Call after setup. Objects are rescaled from the saved size to this holder's current width
     * and height.
     */
    public void restoreState(Bundle inState, DrawingObject.FillMode fillMode)
    {
        int oldWidth = inState.getInt("width");
        int oldHeight = inState.getInt("height");


        Object redoStack = inState.get("annotationRedoStack");
        Object drawStack = inState.get("annotationDrawStack");
        // The stacks are restored only when both are present. Otherwise the controller keeps its
        // objects and only the zoom is restored.
        if (redoStack instanceof Stack && drawStack instanceof Stack)
        {
            int newWidth = this.width;
            int newHeight = this.height;
            Stack<DrawingObject> oldRedos = (Stack)redoStack;
            Stack<DrawingObject> oldObjects = (Stack)drawStack;

            for (DrawingObject oldRedo : oldRedos)
            {
                oldRedo.rescale(newWidth, newHeight, oldWidth, oldHeight, fillMode);
            }

            for (DrawingObject oldObject : oldObjects)
            {
                oldObject.rescale(newWidth, newHeight, oldWidth, oldHeight, fillMode);
            }

            // Hand the rescaled stacks back to the controller.
            drawingController.setRedoStack(oldRedos);
            drawingController.loadObjects(oldObjects);
        }

        ZoomEvent zoomEvent =
            BundleUtils.getParcelable(inState, "_zoom_state", ZoomEvent.IDENTITY);

        if (zoomInterpreter != null)
        {
            // The interpreter is updated here and the views follow through setZoomEvent below, so
            // both hold the same zoom.
            zoomInterpreter.applyZoomEvent(zoomEvent);

            zoomInterpreter.setInteractionMode(CastUtils.enumValueOfOrDefault(
                ZoomTouchInterpreter.ZoomInteractionMode.class,
                inState.getString("interactionMode"),
                ZoomTouchInterpreter.ZoomInteractionMode.MODE_NONE));
        }

        // Apply the restored zoom to the views.
        setZoomEvent(zoomEvent);
    }

    public void applyToolConfig(long configId, boolean rebindTouches)
    {
        // An unknown id, including -1, leaves the color and object type unchanged.
        ToolConfig config = ToolConfigDatabase.getInstance(getContext()).findById(configId);

        if (config != null)
        {
            drawingModel.setColor(config.getColor());
            drawingModel.setObjectType(config.getMode());
        }

        if (rebindTouches)
        {
            // A negative id selects the zoom tool; any other id selects drawing.
            if (configId >= 0)
            {
                resetTouch();
            }

            else
            {
                resetZoomTouch();
            }
        }
    }

    public void setEnabled(boolean enabled)
    {
        touchView.setEnabled(enabled);
        drawingView.setEnabled(enabled);
    }

    public float[] getViewPoints()
    {
        float zoomScale = getZoomEvent().scale;
        // Uses the current zoom scale and the item view size, so results change after zooming or a
        // resize.
        return DrawingObjectFactory.computeScaleFactors(zoomScale, itemView.getWidth(), itemView.getHeight());
    }

    /**
     * Makes the touch interpreter of the given holder the parent of this
     * holder's touch interpreter.
     *
     * @param holder The holder to link to.
     */
    public void copyZoomFrom(CritiqueViewHolder holder)
    {
        // Nothing is copied here. Only the touch interpreter gets the other holder's interpreter
        // as its parent.
        getTouchInterpreter().setParent(holder.getTouchInterpreter());
    }
}
