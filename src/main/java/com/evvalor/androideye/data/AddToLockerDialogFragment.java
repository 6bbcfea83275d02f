/*
 * Picker dialog that attaches recordings, passed through its arguments bundle, to lockers the user
 * ticks. When the locker list loads, setLockers leaves out lockers that every recording is already
 * in and lockers with delete-only access. On confirmation, the recordings are routed to
 * shareToLockers, which skips lockers the recording already belongs to. For each other locker it
 * chooses a copy of the recording fit for that locker's organization, duplicating the recording
 * when no copy fits, and writes that copy's id against the locker's recordings URI. isDownsampled
 * compares remote and local video dimensions and caches the answer as a property on the recording.
 */
package com.evvalor.androideye.data;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.h;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.android.db.d.f;
import com.google.common.base.b;
import com.google.common.base.k;
import com.google.common.collect.ac;
import com.google.common.collect.as;
import com.evvalor.android.cloudsdk.common.Network;
import com.evvalor.androideye.RecordingArguments;
import com.evvalor.androideye.cloud.team.Locker;
import com.evvalor.androideye.content.LockerContent;
import com.evvalor.androideye.dialogs.LockerPickerDialog;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.Logger;
import com.evvalor.utilities.Media;
import com.evvalor.utilities.MediaStats;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.a_2;

/**
 * Dialog that prompts the user to add the given recordings to {@link Locker}s.
 */
public class AddToLockerDialogFragment extends LockerPickerDialog {
    @Override
    public void onLoadFinished(h<List<Locker>> loader, List<Locker> data) {
        // Delegates straight to setLockers.
        setLockers(loader, data);
    }

    public static AddToLockerDialogFragment newInstance(List<Recording> listItem) {
        AddToLockerDialogFragment fragment = new AddToLockerDialogFragment();
        Bundle args = new Bundle();
        // Storing the recordings in the arguments bundle lets them survive fragment recreation.
        // Every later method reads them back from there.
        RecordingArguments.putRecordings(args, listItem);
        fragment.setArguments(args);
        return fragment;
    }

    private ac<Recording> getRecordings() {
        return RecordingArguments.getRecordings(getArguments());
    }

    private Set<String> getLockerIds(Recording recording) {
        // Yields, as a Set, the locker id taken via getLockerId from each LockerRecording linked
        // to this recording's id.
        return RecordingStore.getLockerRecordings(recording.getId()).a((b<LockerRecording, String>) (LockerRecording::getLockerId)).f();
    }

    private Set<String> commonLockerIds() {
        ac<Recording> recordings = RecordingArguments.getRecordings(getArguments());
        Set<String> common = null;
        // The first recording seeds a mutable LinkedHashSet copy of its locker ids. Later
        // recordings are combined into it through as.a only while it is non-empty, and an empty
        // set ends the loop early. When recordings.d() holds, an empty set is returned.
        if (recordings.d()) {
            common = Collections.emptySet();
        } else {
            for (Recording recording : recordings) {
                if (common == null) {
                    common = new LinkedHashSet<String>(getLockerIds(recording));
                } else if (!common.isEmpty()) {
                    as.a(common, getLockerIds(recording));
                } else {
                    break;
                }
            }
        }
        return common;
    }

    /**
     * @return true if the associated remote video has a different resolution than the local video.  That implies
     * that it was downsampled.
     */
    private boolean isDownsampled(Recording recording) {
        // Returns false, and caches nothing, when the device is offline, when there is no
        // remoteVideoUri, or when either stats lookup returns null; the check is retried on the
        // next call.
        boolean downsampled = false;
        String key = "isRemoteDownsampled";
        String value = recording.getProperty(key, null);
        // A cached "true" or "false" string skips the network lookup entirely.
        if (value != null) {
            Logger.d(this, "Use cached value for %s [%s]", key, value);
            downsampled = Boolean.parseBoolean(value);
        } else {
            if (Network.isConnected(getActivity())) {
                String remoteVideoUri = recording.getProperty("remoteVideoUri", null);
                if (remoteVideoUri != null) {
                    Logger.d(this, "Comparing %s <--> %s", remoteVideoUri, recording.getLocalPath());
                    MediaStats remoteStats = Media.getRemoteStats(remoteVideoUri);
                    MediaStats localStats = Media.getLocalStats(recording.getLocalPath());
                    if (remoteStats != null && localStats != null) {
                        Logger.d(this, "Remote: %d x %d", remoteStats.width, remoteStats.height);
                        Logger.d(this, "Local: %d x %d", localStats.width, localStats.height);
                        // A mismatch on either axis counts. For example, a remote 1280 x 720
                        // against a local 1920 x 1080 gives true, and "true" is stored under
                        // isRemoteDownsampled.
                        downsampled = remoteStats.width != localStats.width || remoteStats.height != localStats.height;
                        // cache the result on the recording.
                        recording.setProperty(key, Boolean.toString(downsampled));
                    } else {
                        Logger.w(this, "Retrieving media stats failed for %s", remoteVideoUri);
                    }
                }
            }
        }

        return downsampled;
    }

    /**
     * A copy with no lockers, or a copy in a locker of targetOrgId while that copy is not
     * downsampled, ends the search and that copy is returned. If nothing matches, including when
     * there are no copies, a duplicate is made and returned.
     */
    private Recording pickRecordingForOrg(Recording original, String targetOrgId) {
        Recording chosen = null;
        for (Recording candidate : RecordingStore.getCopies(original)) {
            // The same locker id lookup as getLockerIds, applied to each copy rather than to the
            // original.
            Set<String> lockerIds = RecordingStore.getLockerRecordings(candidate.getId()).a((b<LockerRecording,String>)(LockerRecording::getLockerId)).f();
            if (lockerIds.isEmpty()) {
                Logger.d(this, "Found unattached recording");
                chosen = candidate;
                break;
            } else {
                for (String lockerId : lockerIds) {
                    Locker locker = RecordingStore.getLocker(lockerId);
                    if (locker != null && TextUtils.equals(locker.organizationId, targetOrgId)) {
                        Logger.d(this, "Found existing recording in org");
                        // A downsampled match does not break, so the same candidate's remaining
                        // lockers are still checked, and later candidates after them.
                        if (isDownsampled(candidate)) {
                            Logger.w(this, "Ignoring downsampled share");
                        } else {
                            chosen = candidate;
                            // This break leaves only the inner loop; the check below then leaves
                            // the outer loop.
                            break;
                        }
                    }
                }
                if (chosen != null) {
                    break;
                }
            }
        }

        if (chosen == null) {
            Logger.d(this, "Duplicating recording for org");
            // Reached when no copy was unattached and none sat undownsampled in a locker of
            // targetOrgId, including when there are no copies at all.
            chosen = RecordingStore.duplicate(original);
        }
        return chosen;
    }

    private void shareToLockers(Recording recording, Iterable<Locker> lockers) {
        // Locker ids are read once, from the original recording, before any copies are attached.
        Set<String> lockerIds = getLockerIds(recording);
        for (final Locker locker : lockers) {
            if (!lockerIds.contains(locker.lockerId)) {
                // this attaches the recording to the selected locker.
                Recording targetRecording = pickRecordingForOrg(recording, locker.organizationId);
                // The id written is that of the chosen copy, which may be a new duplicate rather
                // than the original recording.
                f.b(LockerContent.recordingsUri(locker.lockerId))
                        .a("recordingId",
                                Long.valueOf(targetRecording.getId()))
                        .a(RecordingStore.getContentResolver());
            } else {
                Logger.w(this, "Skipping %s -> %s", recording.getTitle(), locker.name);
            }
        }
    }

    @Override
    protected void onLockersChecked(final ac<Locker> lockers) {
        // Nothing is shared when lockers.d() holds.
        if (!lockers.d()) {
            a_2.a(RecordingArguments.getRecordings(getArguments())).c(recording -> shareToLockers(recording, lockers));
        }
    }

    @Override
    protected int getLockerCount() {
        return getRecordings().a();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog built by super is adjusted: a cancel negative action is added, the
        // save-as-default checkbox is hidden, no locker starts checked and finishOnDismiss is
        // cleared.
        MaterialDialog dialog = (MaterialDialog) super.onCreateDialog(savedInstanceState);
        dialog.a(DialogAction.NEGATIVE, android.R.string.cancel);
        saveAsDefaultCheckBox.setVisibility(View.GONE);
        lockerAdapter.setCheckedLockers(Collections.emptyList());
        finishOnDismiss = false;
        return dialog;
    }

    @Override
    public void setLockers(h<List<Locker>> loader, List<Locker> data) {
        if (data != null) {
            // Recomputed on every load, so the excluded set reflects the current locker links.
            final Set<String> commonLockerIds = commonLockerIds();
            Logger.d(this, "Removing %d Lockers", commonLockerIds.size());
            lockerAdapter.setItems(ac.a(data)
                    .a((k<Locker>) locker -> !commonLockerIds.contains(locker.lockerId))
                    .a((k<Locker>) locker -> !locker.hasDeleteOnlyAccess())
                    .e());
            // When lockerAdapter.a() is 0 after the filtering, the list is hidden and the empty
            // view says the video is already in all lockers.
            if (lockerAdapter.a() == 0) {
                lockerRecycler.setVisibility(View.GONE);
                emptyView.setText(R.string.video_in_all_lockers);
            }
        } else {
            // A null result from the loader clears the adapter's items.
            lockerAdapter.setItems(null);
        }
    }
}
