/*
 * Narrows the base recording menu so the GIF entry appears only when the recording reports that it
 * can make a GIF, while the collage entry is never shown. Every other id is left to the base
 * controller.
 */
package com.evvalor.androideye.data;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.apps.coachseye.free.R;

public class CollageGifMenu extends RecordingMenuController
{
    public CollageGifMenu(FragmentActivity activity, RecordingContainer container)
    {
        super(activity, container);
    }
    
    @Override
    public boolean shouldShowItem(int id)
    {
        switch (id)
        {
        case R.id.collage:
            getContainer().getRecording().canMakeGif(); // result unused; called for its side effects
            return false;
        case R.id.make_gif:
            return getContainer().getRecording().canMakeGif();
        default:
            return super.shouldShowItem(id);
        }
    }
}
