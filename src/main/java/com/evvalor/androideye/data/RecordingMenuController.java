/*
 * Builds and handles the per-recording menu for one RecordingContainer. populateMenu inflates the
 * share and recording menus, prunes items through shouldShowItem (recursing into submenus) and
 * then sets this controller as click listener on what is left. onMenuItemClick then sends each
 * item id to a dialog, an activity launch or a recording action. Share and export first check the
 * storage write permission; when it is missing they request it and queue a callback that reruns
 * the same method once it is granted.
 */
package com.evvalor.androideye.data;

import android.Manifest;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.evvalor.android.cloudsdk.common.Network;
import com.evvalor.androideye.DebugSpannableString;
import com.evvalor.androideye.FileUtilities;
import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.PermissionUtils;
import com.evvalor.androideye.PermissionsActivity;
import com.evvalor.androideye.RecordingIntents;
import com.evvalor.androideye.cloud.SyncTask;
import com.evvalor.androideye.cloud.auth.SignInActivity;
import com.evvalor.androideye.cloud.locker.RemoveFromLockerDialog;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.critique.AnalyzeActivity;
import com.evvalor.androideye.details.DetailActivity;
import com.evvalor.androideye.external.ExternalVideoViewer;
import com.evvalor.androideye.playback.FullScreenPlaybackActivity;
import com.evvalor.androideye.share.ShareHelper;
import com.evvalor.androideye.trim.TrimActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.MenuUtils;
import com.evvalor.utilities.ToastUtils;

import java.util.Collections;

/**
 * Inflates the reusable "Recording" menu items, removes the items that don't
 * apply to the recording and handles clicks on them.
 */
public class RecordingMenuController implements MenuItem.OnMenuItemClickListener, Toolbar.OnMenuItemClickListener {

    /**
     * Host activity, used for inflating, dialogs, intents and permission requests.
     */
    protected final FragmentActivity activity;
    private final RecordingContainer container;

    public RecordingMenuController(FragmentActivity activity, RecordingContainer container) {
        this.activity = activity;
        this.container = container;
    }

    /**
     * Populates the provided menu with the defined "recording" options.
     *
     * @param menu The menu to populate
     */
    public void populateMenu(Menu menu) {
        // Share items are inflated first, so they come before the recording items in the menu.
        activity.getMenuInflater().inflate(R.menu.recording_share, menu);
        activity.getMenuInflater().inflate(R.menu.recording, menu);

        // Pruning happens before listeners are attached, so removed items never get one.
        removeDisabledItems(menu);

        DebugSpannableString.colorizeMenuItem(menu.findItem(R.id.debug_submenu));

        // Sets this controller on every remaining item, including those inside submenus.
        MenuUtils.setClickListenerRecursive(menu, this);

    }

    /**
     * Remove items from the menu that should not be shown.
     *
     * @param menu the menu to remove items from.
     */
    protected void removeDisabledItems(Menu menu) {
        // Walks from the end so that removing an item does not shift the indices of items not yet
        // visited. Kept items with submenus are pruned the same way.
        for (int i = menu.size() - 1; i >= 0; --i) {
            final MenuItem item = menu.getItem(i);
            final int itemId = item.getItemId();
            if (!shouldShowItem(itemId)) {
                menu.removeItem(itemId);
            } else if (item.hasSubMenu()) {
                removeDisabledItems(item.getSubMenu());
            }
        }
    }

    /**
     * Decides visibility for one item id from the recording's flags, the container type and the
     * account. Any id not listed falls to default and is hidden, so a new menu item must be added
     * here to appear.
     */
    public boolean shouldShowItem(int itemId) {
        switch (itemId) {
            // Trim needs an editable, writable recording with a URI and a video file.
            case R.id.trim:
                return getContainer().getRecording().isEditable() &&
                        !getContainer().getRecording().isReadOnly() &&
                        getContainer().getRecording().getUri() != null &&
                        getContainer().getRecording().hasVideoFile();
            case R.id.add_tag:
            case R.id.export:
            case R.id.rename:
            case R.id.share:
            case R.id.shareSubmenu:
            case R.id.tag:
                return !getContainer().getRecording().isReadOnly();
            case R.id.move:
                // Move is offered only when there are at least two storage locations to choose
                // from.
                return !getContainer().getRecording().isReadOnly() && FileUtilities.getStorageLocations().size() >= 2;
            case R.id.sendToLocker:
                // Locker upload also depends on the signed-in account having the locker enabled.
                return !getContainer().getRecording().isReadOnly() && AccountSession.getInstance().isLockerEnabled();
            case R.id.remove_from_locker:
                return getContainer() instanceof LockerRecording;
            case R.id.offline:
                // Offline toggling applies only to locker recordings whose hasState holds for 1
                // and 4.
                return getContainer() instanceof LockerRecording && ((LockerRecording)getContainer()).hasState(Integer.valueOf(1), Integer.valueOf(4));
            case R.id.delete:
                // Locker recordings are removed through remove_from_locker instead of delete.
                return !(getContainer() instanceof LockerRecording);

            // Always visible
            case R.id.analyze:
            case R.id.create:
            case R.id.details:
            case R.id.manage:
            case R.id.preview:
                return true;
            default:
                return false;
        }
    }

    /**
     * Matches the clicked id against each handled id; unmatched ids do nothing. It returns false
     * in every case, so the click is never reported as consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.analyze) {
            analyzeRecording();
        } else if (item.getItemId() == R.id.export) {
            exportRecording();
        } else if (item.getItemId() == R.id.share) {
            shareRecording();
        } else if (item.getItemId() == R.id.rename) {
            getContainer().getRecording().showRenameDialog(activity);
        } else if (item.getItemId() == R.id.tag) {
            MissionControl.showTagDialog(activity, new Recording[]{ getContainer().getRecording() });
        } else if (item.getItemId() == R.id.move) {
            getContainer().getRecording().showMoveDialog(activity);
        } else if (item.getItemId() == R.id.details) {
            Intent i = new Intent(activity, DetailActivity.class);
            RecordingIntents.putRecordingContainer(i, getContainer());
            activity.startActivity(i);

        } else if (item.getItemId() == R.id.delete) {
            getContainer().delete(activity);

        } else if (item.getItemId() == R.id.remove_audio) {
            getContainer().getRecording().removeAudio();
        } else if (item.getItemId() == R.id.clear_export_status) {
            getContainer().getRecording().clearExportStatus();
        } else if (item.getItemId() == R.id.open_with) {
            getContainer().getRecording().openWith(activity);
        } else if (item.getItemId() == R.id.external_video_viewer) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(getContainer().getRecording().getUri(), "video/mp4");
            intent.setClass(activity, ExternalVideoViewer.class);
            activity.startActivity(intent);

        } else if (item.getItemId() == R.id.preview) {
            previewRecording();
        } else if (item.getItemId() == R.id.trim) {
            Intent intent = new Intent(activity, TrimActivity.class);
            intent.setDataAndType(getContainer().getRecording().getUri(), "video/mp4");
            RecordingIntents.putRecordingContainer(intent, getContainer());
            activity.startActivity(intent);
        } else if (item.getItemId() == R.id.sendToLocker) {
            // The dialog is shown from onReady, which SyncTask calls once it has been started with
            // this activity and is ready.
            new SyncTask(465) {
                @Override
                public void onReady() {
                    LockerRemovalDialog.newInstance(Collections.singletonList(RecordingMenuController.this.getContainer().getRecording())).show(RecordingMenuController.this.activity.getSupportFragmentManager(),null);
                }
            }.start(activity);

        } else if (item.getItemId() == R.id.offline) {
            getContainer().getRecording().updateOfflineState(activity);

        } else if (item.getItemId() == R.id.make_gif) {
            MissionControl.createGif(activity, getContainer().getRecording());

        }else if (item.getItemId() == R.id.collage) {
            MissionControl.createCollage(activity, getContainer().getRecording());

        } else if (item.getItemId() == R.id.remove_from_locker) {
            LockerRecording recording = getLockerRecording();
            if (recording != null) {
                RemoveFromLockerDialog.newInstance(recording).show(activity.getSupportFragmentManager(), "dialog");
            }
        } else if (item.getItemId() == R.id.remote_video_details) {
            // RecordingDetailsDialog is a framework DialogFragment, so it needs the framework
            // fragment manager rather than the support one.
            RecordingDetailsDialog.newInstance(container).show( activity.getFragmentManager(),null);
        }
        return false;
    }

    /**
     * The analyze intent is not started directly; it is handed to PermissionsActivity together
     * with the RECORD_AUDIO request and its rationale string.
     */
    public void analyzeRecording() {
        // The voice-over needs the microphone; refused, the critique records without it.
        activity.startActivity(PermissionsActivity.createIntent(activity,
                AnalyzeActivity.createIntent(activity, new RecordingContainer[]{getContainer()}),
                new PermissionsActivity.RequestedPermission(Manifest.permission.RECORD_AUDIO, false,
                        activity.getString(R.string.analyze_audio_rationale))));
    }

    public void previewRecording() {
        FullScreenPlaybackActivity.start(activity, getContainer().getRecording(), 0, true);
    }

    /**
     * Takes one of three paths. A locker recording whose hasState holds for 1 and 4 is shared as a
     * locker link, or a toast is shown when there is no network. Otherwise, with the storage write
     * permission, a shareable recording is exported first if needed, then shared when an account
     * is signed in; with no account the sign-in screen is opened instead. Without the permission
     * it is requested and the method reruns once it is granted.
     */
    protected void shareRecording() {
        if (getContainer() instanceof LockerRecording && ((LockerRecording) getContainer()).hasState(Integer.valueOf(1), Integer.valueOf(4))) {
            if (!Network.isConnected(activity)) {
                ToastUtils.showShort(activity, activity.getString(R.string.cloud_share_offline_warning, getContainer().getRecording().getTitle()));
            } else {
                LockerRecording recording = (LockerRecording) getContainer();
                ShareHelper.shareLink(activity, recording.getLockerId());
            }
        } else if (PermissionUtils.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (getContainer().getRecording().checkShareable(activity)) {
                // Runs only when no export exists or it is out of date; an up-to-date export goes
                // straight to sharing.
                if (!getContainer().getRecording().isExported() || !getContainer().getRecording().isExportUpToDate()) {
                    ShareHelper.prepareExport(activity, getContainer());
                }

                if (AccountSession.getInstance().getAccountInfo() != null) {
                    ShareHelper.share(activity, getContainer());
                } else {
                    Intent intent = new Intent(activity, SignInActivity.class);
                    // REORDER_TO_FRONT brings an existing sign-in activity in the task forward
                    // instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                }

            }

        } else {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 115);

            // Queued under the permission name; when called, it reruns shareRecording on this
            // controller, which checks the permission again. The activity passed to call is cast,
            // but the rerun uses the controller's own activity.
            AwaitingPermissionQueue.getInstance().add(new AwaitingPermissionQueue.PermissionCallback("android.permission.WRITE_EXTERNAL_STORAGE") {
                @Override
                public void call(Object o) {
                    onGranted((FragmentActivity) o);
                }

                public void onGranted(FragmentActivity activity) {
                    RecordingMenuController.this.shareRecording();
                }
            });
        }
    }

    /**
     * Same permission handling and export preparation as shareRecording, but it exports directly,
     * with no locker or sign-in checks.
     */
    private void exportRecording() {
        if (PermissionUtils.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (getContainer().getRecording().checkShareable(activity)) {
                if (!getContainer().getRecording().isExported() || !getContainer().getRecording().isExportUpToDate()) {
                    ShareHelper.prepareExport(activity, getContainer());
                }
                ShareHelper.export(activity, getContainer());
            }

        } else {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 115);

            AwaitingPermissionQueue.getInstance().add(new AwaitingPermissionQueue.PermissionCallback("android.permission.WRITE_EXTERNAL_STORAGE") {
                @Override
                public void call(Object o) {
                    onGranted((FragmentActivity) o);
                }

                public void onGranted(FragmentActivity activity) {
                    RecordingMenuController.this.exportRecording();
                }
            });
        }
    }

    public RecordingContainer getContainer() {
        return container;
    }

    /**
     * Null when the container is not a locker recording; the remove_from_locker handler checks for
     * this before showing its dialog.
     */
    public LockerRecording getLockerRecording() {
        if (container instanceof LockerRecording) {
            return (LockerRecording) container;
        }
        return null;
    }

}
