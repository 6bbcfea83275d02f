/*
 * Lists destination folders and moves a set of recordings when a different folder is tapped. The
 * recordings live in the fragment arguments and are rebuilt from them on each use; a
 * DestinationAdapter over the folders backs the list. The row checked at first is the first folder
 * that already holds all the recordings, or no row. Tapping such a folder does nothing and keeps
 * the dialog open; any other folder starts RecordingMover and dismisses the dialog.
 */
package com.evvalor.androideye.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.widget.AbsListView;

import com.google.common.collect.FluentIterable;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.RecordingArguments;
import com.evvalor.androideye.data.DestinationAdapter;
import com.evvalor.androideye.data.DestinationFolder;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingMover;
import com.evvalor.apps.coachseye.free.R;

import java.util.Collection;
import java.util.List;

public class MoveRecordingsDialog extends DialogFragment
{
    private DestinationAdapter adapter;

    @Override
    public Dialog getDialog()
    {
        // Routed through getAlertDialog, which casts the base dialog, so callers receive the
        // AlertDialog built in onCreateDialog.
        return getAlertDialog();
    }

    public static MoveRecordingsDialog newInstance(Collection<? extends Recording> recordings)
    {
        MoveRecordingsDialog dialog = new MoveRecordingsDialog();
        Bundle args = new Bundle();

        dialog.setArguments(RecordingArguments.putRecordings(args, recordings));
        return dialog;
    }

    private FluentIterable<Recording> getRecordings()
    {
        return RecordingArguments.getRecordings(getArguments());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        FluentIterable<Recording> recordings = getRecordings();
        List<DestinationFolder> folders = FileUtilities.getDestinationFolders();
        adapter = new DestinationAdapter(getActivity(), folders);

        // The title's plural form follows the recording count, for example one wording for 1
        // recording and another for 3.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getResources().getQuantityString(R.plurals.move_recording_title, recordings.size()))
                .setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(adapter, findCheckedIndex(folders, recordings, -1),
                        (dialog1, which) ->
                        {
                            DestinationFolder folder = adapter.getItem(which);
                            // A folder that already holds every recording is ignored, so tapping
                            // the checked current folder never moves anything.
                            if (!folder.containsAll(getRecordings()))
                            {
                                RecordingMover.move(getRecordings(), getActivity(), folder);
                                dismiss();
                            }
                        }
                ).create();

        dialog.getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        return dialog;
    }

    public AlertDialog getAlertDialog()
    {
        return (AlertDialog) super.getDialog();
    }

    /**
     * Returns the index of the first folder holding all recordings. With folders [A, B, C] and
     * only B holding them it returns 1; with none it returns defaultSelection, here -1, which
     * leaves no row checked.
     */
    private int findCheckedIndex(List<DestinationFolder> folders, Iterable<Recording> current, int defaultSelection)
    {
        for (int i = 0; i < folders.size(); i++)
        {
            DestinationFolder folder = folders.get(i);
            if (folder.containsAll(current))
            {
                defaultSelection = i;
                break;
            }
        }
        return defaultSelection;
    }
}
