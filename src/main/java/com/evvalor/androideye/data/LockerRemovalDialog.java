/*
 * Picker dialog that adds a batch of recordings to further lockers. It lists only lockers that not
 * every selected recording is already in and that are not delete-only. When lockers are checked,
 * each selected recording is attached to each locker it is not yet in. It reuses a related
 * recording already tied to that locker's organization, or a copy of the recording. The selected
 * recordings travel as ids in the fragment arguments, so every step reloads them from the bundle.
 */
package com.evvalor.androideye.data;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.content.Loader;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.evvalor.android.cloudsdk.common.Network;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.dialogs.LockerPickerDialog;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.MediaUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;

public class LockerRemovalDialog extends LockerPickerDialog
{
   public static LockerRemovalDialog newInstance(List<Recording> recordings)
   {
      LockerRemovalDialog fragment = new LockerRemovalDialog();
      Bundle args = new Bundle();
      // Only the recordings' ids go into the arguments; getRecordingsFromBundle rebuilds the
      // recordings from them.
      RecordingIntents.putRecordingIds(args, recordings);
      fragment.setArguments(args);
      return fragment;
   }

   private FluentIterable<Recording> getRecordings()
   {
      return RecordingIntents.getRecordingsFromBundle(this.getArguments());
   }

   private Set<String> getLockerIds(Recording recording)
   {
      return RecordingStore.getLockerRecordings(recording.getId()).transform(LockerRecording::getLockerId).toSet();
   }

   // Locker ids that every selected recording already belongs to
   private Set<String> getCommonLockerIds()
   {
      FluentIterable<Recording> recordings = RecordingIntents.getRecordingsFromBundle(getArguments());
      if(recordings.isEmpty())
      {
         return Collections.emptySet();
      }

      // Example: lockers {a, b} and {b, c} leave {b}. The loop stops early once the intersection
      // is empty, since no later recording can add an id back.
      Set<String> common = null;
      for(Recording recording : recordings)
      {
         if(common == null)
         {
            common = new LinkedHashSet<String>(getLockerIds(recording));
            continue;
         }

         if(common.isEmpty())
         {
            break;
         }
         Iterables.retainAll(common, getLockerIds(recording));
      }
      return common;
   }

   private boolean isRemoteDownsampled(Recording recording)
   {
      // A cached "true" or "false" from an earlier comparison is used first, with no network or
      // media access.
      String result = recording.getMetadata("isRemoteDownsampled", null);
      if(result != null)
      {
         DebugLogger.logDebugIfEnabled(this, "Use cached value for %s [%s]", "isRemoteDownsampled", result);
         return Boolean.parseBoolean(result);
      }
      // Offline, or with no remoteVideoUri, or when either media lookup fails, the answer is false
      // and nothing is cached, so a later call tries again.
      if(Network.isConnected(getActivity()))
      {
         String remoteVideoUri = recording.getMetadata("remoteVideoUri", null);
         if(remoteVideoUri != null)
         {
            DebugLogger.logDebugIfEnabled(this, "Comparing %s <--> %s", remoteVideoUri, recording.getFilePath());
            MediaUtils.MediaInfo remote = MediaUtils.getMediaInfo(remoteVideoUri);
            MediaUtils.MediaInfo local = MediaUtils.getMediaInfoFromAudio(recording.getFilePath());
            if(remote != null && local != null)
            {
               DebugLogger.logDebugIfEnabled(this, "Remote: %d x %d", remote.width, remote.height);
               DebugLogger.logDebugIfEnabled(this, "Local: %d x %d", local.width, local.height);
               // Any difference in width or height counts. For example, remote 1280 x 720 against
               // local 1920 x 1080 is true and is stored in the metadata.
               boolean isRemoteDownsampled = remote.width != local.width || remote.height != local.height;
               recording.setMetadata("isRemoteDownsampled", Boolean.toString(isRemoteDownsampled));
               return isRemoteDownsampled;
            }
            else
            {
               DebugLogger.logWarning(this, "Retrieving media stats failed for %s", remoteVideoUri);
            }
         }
      }
      return false;
   }

   /**
    * Chooses the recording to attach for a locker in orgId. A related recording is reused when it
    * has no lockers, or when it sits in a locker of that organization and its remote copy is not
    * downsampled. Otherwise source is copied.
    */
   private Recording findOrCreateOrgRecording(Recording source, final String orgId)
   {
      // The first candidate that qualifies wins, so the iteration order of copyToSet decides which
      // related recording is reused.
      for(Recording recording : RecordingStore.copyToSet(source))
      {
         Set<String> lockerIds = RecordingStore.getLockerRecordings(recording.getId()).transform(LockerRecording::getLockerId).toSet();
         if(lockerIds.isEmpty())
         {
            DebugLogger.logDebugIfEnabled(this, "Found unattached recording");
            return recording;
         }
         for(String lockerId : lockerIds)
         {
            Locker locker = RecordingStore.getLocker(lockerId);
            // Lockers that getLocker cannot resolve are skipped. A downsampled match does not end
            // the search: the remaining lockers and recordings are still checked.
            if(locker != null && TextUtils.equals(locker.organizationId, orgId))
            {
               DebugLogger.logDebugIfEnabled(this, "Found existing recording in org");
               if(!isRemoteDownsampled(recording))
               {
                  return recording;
               }
               DebugLogger.logWarning(this, "Ignoring downsampled share");
            }
         }
      }
      DebugLogger.logDebugIfEnabled(this, "Duplicating recording for org");
      return RecordingStore.copyRecording(source);
   }

   private void copyToLockers(Recording source, Iterable<Locker> lockers)
   {
      // Read once from the source recording; a locker the source is already in is skipped, with a
      // warning logged.
      Set<String> currentLockerIds = getLockerIds(source);
      for(Locker locker : lockers)
      {
         if(!currentLockerIds.contains(locker.lockerId))
         {
            // The recordingId value is written to the chosen locker's recordings URI, attaching
            // either a reused recording or a new copy.
            Recording recording = findOrCreateOrgRecording(source, locker.organizationId);
            com.getbase.android.db.d.f.b(LocalVideosProvider.LockerUris.lockerRecordingsUri(locker.lockerId))
                  .a("recordingId", recording.getId()).a(RecordingStore.getResolver());
         }
         else
         {
            DebugLogger.logWarning(this, "Skipping %s -> %s", source.getTitle(), locker.name);
         }
      }
   }

   @Override
   protected void onLockersChecked(final FluentIterable<Locker> lockers)
   {
      // Checking no lockers changes nothing; otherwise each recording from the arguments is copied
      // to all the checked lockers.
      if(!lockers.isEmpty())
      {
         Observable.from(RecordingIntents.getRecordingsFromBundle(getArguments())).forEach(recording ->
               onRecordingLoaded(lockers, recording));
      }
   }

   private void onRecordingLoaded(final FluentIterable lockers, final Recording recording)
   {
      copyToLockers(recording, lockers);
   }

   @Override
   protected int getLockerCount()
   {
      // Reports the number of selected recordings, not a count of lockers.
      return getRecordings().size();
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      // Reuses the base dialog. Only cancel is offered, the save-as-default box and any
      // preselection are cleared, and the screen below stays open when the dialog closes.
      final MaterialDialog dialog = (MaterialDialog)super.onCreateDialog(savedInstanceState);
      dialog.setActionButton(DialogAction.NEGATIVE, android.R.string.cancel);
      saveAsDefault.setVisibility(View.GONE);
      adapter.setSelectedLockers(Collections.<Locker>emptyList());
      finishOnDismiss = false;
      return dialog;
   }

   @Override
   public void onLoadFinished(Loader<List<Locker>> loader, List<Locker> data)
   {
      // Lockers every selected recording already shares are removed, and so are delete-only
      // lockers. If nothing remains, the list is hidden and the empty view explains that the
      // videos are in all lockers.
      if(data != null)
      {
         final Set<String> commonLockerIds = getCommonLockerIds();
         DebugLogger.logDebugIfEnabled(this, "Removing %d Lockers", commonLockerIds.size());
         adapter.setLockers(
               FluentIterable
               .from(data)
               .filter(new Predicate<Locker>()
               {
                  @Override
                  public boolean apply(Locker locker)
                  {
                     return !commonLockerIds.contains(locker.lockerId);
                  }
               })
               .filter(new Predicate<Locker>()
               {
                  @Override
                  public boolean apply(Locker locker)
                  {
                     return !locker.hasDeleteOnlyAccess();
                  }
               })
               .toList());
         if(adapter.getItemCount() == 0)
         {
            lockerRecycler.setVisibility(View.GONE);
            empty.setText(R.string.video_in_all_lockers);
         }
      }
      else
      {
         // A null result clears the list.
         adapter.setLockers(Collections.<Locker>emptyList());
      }
   }
}
