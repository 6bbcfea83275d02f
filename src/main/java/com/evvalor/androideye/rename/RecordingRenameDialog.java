/*
 * Renames one recording. newInstance stores the recording in the fragment arguments, and
 * getRecording reads it back on each use. Its current title serves as both the initial text and
 * the hint, and rename passes the new name to RecordingStore with the flag set to true.
 */
package com.evvalor.androideye.rename;

import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.data.Recording;
import com.evvalor.androideye.data.RecordingStore;

public class RecordingRenameDialog extends RenameDialog
{
   public static RecordingRenameDialog newInstance(final Recording recording)
   {
      RecordingRenameDialog dialog = new RecordingRenameDialog();
      dialog.setArguments(RecordingIntents.toBundle(recording));
      return dialog;
   }

   protected Recording getRecording()
   {
      return RecordingIntents.getRecordingFromBundle(getArguments());
   }

   @Override
   protected String getInitialText()
   {
      return getRecording().getTitle();
   }

   @Override
   protected String getHint()
   {
      return getRecording().getTitle();
   }

   @Override
   protected void rename(String newName)
   {
      RecordingStore.renameRecording(getRecording().getId(), newName, true);
   }

}
