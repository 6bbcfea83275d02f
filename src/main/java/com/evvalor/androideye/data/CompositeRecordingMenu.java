/*
 * Recording menu that hides the composite and clear-composite-status entries in shouldShowItem.
 * Its click handler routes those two ids to Critique operations and passes every other id to the
 * base controller.
 */
package com.evvalor.androideye.data;

import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.MissionControl;
import com.evvalor.apps.coachseye.free.R;

import java.util.Collections;
import java.util.List;

public class CompositeRecordingMenu extends RecordingMenuController
{
   public CompositeRecordingMenu(FragmentActivity activity, RecordingContainer container)
   {
      super(activity, container);
   }

   @Override
   public boolean shouldShowItem(int id)
   {
      switch(id)
      {
         case R.id.clear_composite_status:
            return false;
         case R.id.composite:
            return false;
         default:
            return super.shouldShowItem(id);
      }
   }

   @Override
   public boolean onMenuItemClick(MenuItem item)
   {
      switch(item.getItemId())
      {
         // Both composite cases cast the container's recording to Critique, so they assume the
         // container holds a critique; any other recording type throws ClassCastException here.
         case R.id.clear_composite_status:
            ((Critique)getContainer().getRecording()).clearCompositeStatus(activity);
            break;

         case R.id.composite:
            // Compositing takes a list, so the single critique is wrapped in an immutable
            // one-element list.
            List<Critique> compositeList = Collections.singletonList(
                    ((Critique)getContainer().getRecording()));
            MissionControl.startCompositing(activity, compositeList);
            break;

         default:
            super.onMenuItemClick(item);
            break;
      }
      return false; // allow other click handlers to execute
   }
}
