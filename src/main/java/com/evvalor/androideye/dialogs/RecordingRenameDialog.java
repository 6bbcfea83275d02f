/*
 * Specializes the rename dialog for a single recording. The recording is carried in the fragment
 * arguments, and its current name serves as both the prefilled text and the hint. The confirmed
 * name is written through RecordingStore by recording id.
 */
package com.evvalor.androideye.dialogs;

import com.evvalor.androideye.RecordingArguments;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingStore;

public class RecordingRenameDialog extends RenameDialog
{
    public static RecordingRenameDialog newInstance(Recording recording)
    {
        RecordingRenameDialog dialog = new RecordingRenameDialog();
        dialog.setArguments(RecordingArguments.forRecording(recording));
        return dialog;
    }

    protected Recording getRecording()
    {
        return RecordingArguments.getRecording(getArguments());
    }

    @Override
    protected String getOriginalName()
    {
        return getRecording().getName();
    }

    @Override protected String getHint()
    {
        return getRecording().getName();
    }

    @Override
    protected void saveName(String name)
    {
        // Empty or whitespace-only names never reach this point, because the base dialog's
        // callback filters them out.
        RecordingStore.renameRecording(getRecording().getId(), name, true);
    }
}
