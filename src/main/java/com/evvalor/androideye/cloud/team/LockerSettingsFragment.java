/*
 * Settings screen for one locker, bound through a data-binding object that holds the current
 * Locker. When the locker is synced, renames and image changes are sent through LockerRepository
 * on an IO thread; otherwise they only go through persistLocker. The upload button instead saves a
 * fresh copy through SaveLockerOnSubscribe, and LockerSaveSubscriber applies each of its
 * emissions. Each background job shows the same tagged saving dialog; the result callbacks dismiss
 * it, and cancelling it finishes the activity. A content observer and a connectivity receiver are
 * registered in onCreateView and removed in onDestroyView, while the Rx subscriptions live until
 * onDestroy.
 */
package com.evvalor.androideye.cloud.team;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.evvalor.android.cloudsdk.common.Network;
import com.evvalor.androideye.ActivityBars;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.OptionalChain;
import com.evvalor.androideye.binding.LockerSettingsBinding;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.content.LocalVideosProvider;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.pickers.CropImageLauncherActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.Fragments;
import com.evvalor.utilities.TextUtils2;
import com.evvalor.utilities.ToastUtils;

import java.io.IOException;
import java.util.Collections;

import rx.Subscriber;

public class LockerSettingsFragment extends Fragment implements DialogInterface.OnCancelListener, View.OnClickListener {

    private static final String EXTRA_LOCKER = "com.evvalor.androideye.extra.LOCKER";
    /**
     * Same request codes as the wizard's image step; onActivityResult uses them to tell a logo
     * crop from a banner crop.
     */
    private static final int REQUEST_CROP_LOGO = 1011;
    private static final int REQUEST_CROP_BANNER = 1012;

    /**
     * Every background save is added here and cleared in onDestroy, which drops callbacks that
     * would otherwise touch a destroyed view.
     */
    protected final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    private LockerSettingsBinding binding;

    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Runs for changes under this locker's Uri and its descendants. When the list's
            // contains check no longer finds the bound locker among all lockers, the screen
            // closes.
            if (!RecordingStore.getAllLockers().contains(binding.getLocker())) {
                Activity activity = getActivity();
                if (null != activity) {
                    activity.finish();
                }
            }
        }
    };

    // Hides the offline banner while connected, shows it otherwise
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Network.isConnected(context)) {
                // Moves the banner down by its own measured height; at 0 it sits in its laid-out
                // place.
                binding.titleText.animate().translationY(binding.titleText.getMeasuredHeight());
            } else {
                binding.titleText.animate().translationY(0);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        binding = LockerSettingsBinding.inflate(inflater, container, false);
        // Pan mode keeps the focused field visible by shifting the window instead of resizing it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Set "go to wifi settings" link in the offline banner
        TextUtils2.setTextWithSpans(
                binding.titleText,
                R.string.locker_settings_offline,
                Collections.singletonMap(
                        "settings", new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        }));
        // Measuring with 0 specs, which are UNSPECIFIED, gives the banner's natural height now,
        // before layout, so the initial translation below is not 0 while connected.
        binding.titleText.measure(0, 0);
        binding.titleText.setTranslationY(Network.isConnected(getActivity()) ? binding.titleText.getMeasuredHeight() : 0);

        // If savedInstanceState is not null we have been recreated for a configuration
        // change.
        if (savedInstanceState != null) {
            // The saved locker holds edits made before recreation. The fragment manager restores
            // the saving dialog, but its subscription was cleared in onDestroy, so nothing else
            // would dismiss it.
            binding.setLocker(savedInstanceState.<Locker>getParcelable(EXTRA_LOCKER));
            dismissSavingDialog();
        } else {
            // With no locker in the arguments, an empty new Locker is bound.
            binding.setLocker(
                    BundleUtils.get(
                            getArguments(),
                            EXTRA_LOCKER,
                            new Locker()));
        }

        binding.renameCard.setEnabled(binding.getLocker().canRename());

        binding.renameCard.setOnClickListener(this);
        binding.logoCard.setOnClickListener(this);
        binding.bannerCard.setOnClickListener(this);

        // Chosen once from the sign-in state at view creation; a user who signs in later keeps the
        // no-op listener until the view is recreated.
        binding.uploadButton.setOnClickListener(AccountSession.getInstance().isSignedIn()
                ? view -> saveFromView(view)
                : view -> onNoOpClick(view));

        setHasOptionsMenu(true);
        // Both registrations are undone in onDestroyView, so they stay paired with the view's
        // lifetime.
        getActivity().registerReceiver(networkReceiver, Network.CONNECTIVITY_FILTER);
        getActivity().getContentResolver().registerContentObserver(
                LocalVideosProvider.LockerUris.lockerUri(binding.getLocker().lockerId),
                true,
                contentObserver);
        return binding.getRoot();
    }

    private void saveFromView(View view) {
        // A new Locker is built and only the name, organization and image fields are copied, so
        // the bound locker's lockerId is not carried into what SaveLockerOnSubscribe checks.
        Locker locker = new Locker();
        locker.name = binding.getLocker().name;
        // organizationId comes from the signed-in account's shared storage id, mapped through
        // OptionalChain.
        locker.organizationId = OptionalChain
                .of(AccountSession.getInstance().getAccountInfo())
                .map(info -> getSharedStorageId(info))
                .getValue();
        locker.logoImageUrl = binding.getLocker().logoImageUrl;
        locker.bannerImageUrl = binding.getLocker().bannerImageUrl;
        saveLocker(locker);
    }

    private static String getSharedStorageId(AccountInfo accountInfo) {
        return accountInfo.sharedStorageId;
    }

    private void saveLocker(final Locker locker) {
        // Shown under the tag that dismissSavingDialog looks up; LockerSaveSubscriber dismisses it
        // on completion or error.
        new SavingDialogFragment().show(getChildFragmentManager(), "saving");
        // SaveLockerOnSubscribe runs on the IO scheduler and may emit several times; each emission
        // and the final event reach LockerSaveSubscriber on the main thread.
        subscriptions.add(
                rx.Observable.create(new SaveLockerOnSubscribe(getActivity(), locker))
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new LockerSaveSubscriber(locker)));
    }

    /**
     * Called from LockerSaveSubscriber.onNext on the main thread with the bound locker and the
     * newly created one. It returns updatedLocker whether or not the constraint error path ran,
     * and any other exception propagates.
     */
    private Locker upsertLocker(Locker originalLocker, Locker updatedLocker) {
        try {
            com.getbase.android.db.d.f.d(LocalVideosProvider.LockerUris.lockerUri(originalLocker.lockerId))
                    .a(updatedLocker.getContentValues())
                    .a(getContext().getContentResolver());
        } catch (SQLiteConstraintException e) {
            // The new id is already stored: move the recordings over and drop the old row
            com.getbase.android.db.d.f
                    .d(LocalVideosProvider.LockerUris.lockerRecordingsUri(originalLocker.lockerId))
                    .a("lockerId", updatedLocker.lockerId)
                    .a("lockerId=?", new String[]{originalLocker.lockerId})
                    .a(getContext().getContentResolver());
            com.getbase.android.db.d.f
                    .c(LocalVideosProvider.LockerUris.lockerUri(originalLocker.lockerId))
                    .a(getContext().getContentResolver());
        }
        return updatedLocker;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_LOCKER, binding.getLocker());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.locker_settings, menu);
        // Delete appears only when the bound locker allows it.
        menu.findItem(R.id.delete).setVisible(binding.getLocker().canDelete());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            // Shown through getFragmentManager, not the child manager used by the other dialogs.
            DeleteLockerDialogFragment.newInstance(binding.getLocker())
                    .show(getFragmentManager(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * TextUtils.equals is null-safe, so a null name matches a locker whose name is also null.
     */
    private static boolean matchesName(String name, Locker locker) {
        return TextUtils.equals(locker.name, name);
    }

    public void renameLocker(String name) {
        // Checked against every stored locker, the bound one included, so entering the current
        // name also shows the duplicate message.
        if (Iterables.any(RecordingStore.getAllLockers(), locker -> matchesName(name, locker))) {
            ToastUtils.showLongResource(
                    getActivity(),
                    R.string.locker_duplicate_save_error);
        } else {
            // The name is set on the bound locker before saving, so the remote update below sends
            // the new name.
            binding.getLocker().name = name;
            // Synced lockers are renamed through LockerRepository first and reach persistLocker
            // only from onNameSaved; unsynced ones go straight to persistLocker.
            if (binding.getLocker().isSynced) {
                new SavingDialogFragment().show(getChildFragmentManager(), "saving");
                subscriptions.add(
                        rx.util.async.Async.fromCallable(() -> updateLocker(), rx.schedulers.Schedulers.io())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(locker -> onNameSaved(locker),
                                        e -> onNameSaveError(e)));
            } else {
                persistLocker(binding.getLocker());
            }
        }
    }

    private Locker updateLocker() throws java.io.IOException {
        return LockerRepository.updateLocker(getActivity(), binding.getLocker());
    }

    private void onNameSaved(Locker locker) {
        persistLocker(locker);
        dismissSavingDialog();
        ToastUtils.showShortResource(getActivity(), R.string.locker_save_name_succeeded);
    }

    private void onNameSaveError(Throwable e) {
        dismissSavingDialog();
        // A 409 status gets the same duplicate-name message as the local check; any other error
        // gets the generic failure.
        if (UnexpectedStatusException.StatusCheck.hasStatus(e, 409)) {
            ToastUtils.showLongResource(
                    getActivity(),
                    R.string.locker_duplicate_save_error);
        } else {
            ToastUtils.showLongResource(
                    getActivity(),
                    R.string.locker_save_name_failed);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations from onCreateView, so the receiver and observer no longer call
        // into a view that is gone.
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        getActivity().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached when the saving dialog is cancelled, so backing out of a save closes the whole
        // screen; the running subscription is not cleared here.
        getActivity().finish();
    }

    public void dismissSavingDialog() {
        // Every saving dialog uses the tag saving, so the lookup finds the one on screen; a
        // missing fragment is ignored.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("saving");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setLogo) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // The crop settings match the wizard's image step: 1:1 at 320 by 320 for the logo,
                // and 851:314 at 2048 by 756 for the banner.
                Bundle extras = BundleUtils.bundleOf(
                        "aspectX", 1,
                        "aspectY", 1,
                        "outputX", 320,
                        "outputY", 320);
                Intent cropIntent = CropImageLauncherActivity.createIntent(
                        activity,
                        Long.toString(System.currentTimeMillis()),
                        extras);
                startActivityForResult(cropIntent, REQUEST_CROP_LOGO);
            }
        } else if (v.getId() == R.id.setBanner) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Bundle extras = BundleUtils.bundleOf(
                        "aspectX", 851,
                        "aspectY", 314,
                        "outputX", 2048,
                        "outputY", 756);
                Intent cropIntent = CropImageLauncherActivity.createIntent(
                        activity,
                        Long.toString(System.currentTimeMillis()),
                        extras);
                startActivityForResult(cropIntent, REQUEST_CROP_BANNER);
            }
        } else if (v.getId() == R.id.rename) {
            LockerNameFragment.newInstance(binding.getLocker())
                    .show(getChildFragmentManager(), null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CROP_LOGO:
                    // A synced locker gets the image uploaded now. An unsynced one only stores the
                    // local path, which needsUpload later treats as pending when the upload button
                    // saves the locker.
                    if (binding.getLocker().isSynced) {
                        updateImage("logoImage", data.getData().getPath());
                    } else {
                        binding.getLocker().logoImageUrl = data.getData().getPath();
                        persistLocker(binding.getLocker());
                    }
                    break;
                case REQUEST_CROP_BANNER:
                    if (binding.getLocker().isSynced) {
                        updateImage("bannerImage", data.getData().getPath());
                    } else {
                        binding.getLocker().bannerImageUrl = data.getData().getPath();
                        persistLocker(binding.getLocker());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    protected void updateImage(final String imageType, final String newImagePath) {
        // The dialog is shown first and dismissed by onImageUpdated or onImageUpdateError.
        new SavingDialogFragment().show(getChildFragmentManager(), "saving");
        if (getActivity() != null) {
            Authenticator authenticator = AndroidEyeApplication.getAuthenticator();
            subscriptions.add(
                    rx.util.async.Async.fromCallable(
                            () -> uploadLockerImage(authenticator,
                                    imageType,
                                    newImagePath),
                            rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(locker -> onImageUpdated(locker),
                                    e -> onImageUpdateError(e)));
        }
    }

    private Locker uploadLockerImage(
            Authenticator authenticator,
            String imageType,
            String newImagePath)
            throws IOException {
        // Uploads against whatever locker is bound when the IO thread runs this; the returned
        // locker becomes the bound one in onImageUpdated.
        return LockerRepository.uploadLockerImage(
                authenticator,
                binding.getLocker(),
                imageType,
                newImagePath);
    }

    private void onImageUpdated(Locker locker) {
        persistLocker(locker);
        dismissSavingDialog();
        ToastUtils.showShortResource(getActivity(), R.string.update_photo_succeeded);
    }

    private void onImageUpdateError(Throwable e) {
        dismissSavingDialog();
        ToastUtils.showShortResource(getActivity(), R.string.update_photo_failed);
    }

    /**
     * Binds the locker, retitles the action bar with its name, then passes its content values and
     * Uri to the database call below. Rename, image and save results all go through here.
     */
    private void persistLocker(Locker lockerToUpdate) {
        binding.setLocker(lockerToUpdate);

        // Also set in title
        ActivityBars.setTitle(getActivity(), lockerToUpdate.name);

        // And update db
        com.getbase.android.db.d.f
                .d(LocalVideosProvider.LockerUris.lockerUri(lockerToUpdate.lockerId))
                .a(lockerToUpdate.getContentValues())
                .a(getContext().getContentResolver());
    }

    /**
     * Cannot be dismissed by touching outside, but back still cancels it, which reaches the
     * parent's onCancel.
     */
    public static class SavingDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // progress(true, 0) makes the dialog an indeterminate spinner.
            Dialog dialog = new MaterialDialog.Builder(getActivity())
                    .content(R.string.saving)
                    .progress(true, 0)
                    .build();

            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Forwards only when the parent implements the listener; LockerSettingsFragment does,
            // and finishes the activity.
            if (getParentFragment() instanceof DialogInterface.OnCancelListener) {
                ((DialogInterface.OnCancelListener) getParentFragment()).onCancel(dialog);
            }
        }
    }

    /**
     * Holds the locker being saved and replaces it with each emitted one, so later emissions and
     * onError test the newest lockerId.
     */
    private class LockerSaveSubscriber extends Subscriber<Locker> {
        private Locker locker;

        public LockerSaveSubscriber(Locker locker) {
            this.locker = locker;
        }

        @Override
        public void onCompleted() {
            dismissSavingDialog();
            binding.setLocker(locker);
            // The saved locker is also stored in the activity's intent under the same key the
            // arguments use.
            getActivity().getIntent().putExtra(EXTRA_LOCKER, locker);
        }

        @Override
        public void onError(Throwable e) {
            dismissSavingDialog();
            // While lockerId is still null, only a toast is shown. Once a created locker has been
            // emitted, the dialog offers retry or discard.
            if (locker.lockerId == null) {
                ToastUtils.showShortResource(getContext(), R.string.locker_save_failed);
            } else {
                SaveFailedDialogFragment
                        .newInstance(locker)
                        .show(getChildFragmentManager(), null);
            }
        }

        @Override
        public void onNext(Locker lockerSaved) {
            // Example: a new locker with a local logo path first emits the created locker, which
            // takes this branch and goes through upsertLocker. The logo emission then carries the
            // created id and goes through persistLocker.
            if (locker.lockerId == null) {
                upsertLocker(binding.getLocker(), lockerSaved);
                binding.setLocker(lockerSaved);
            } else {
                persistLocker(lockerSaved);
            }
            locker = lockerSaved;
        }
    }

    /**
     * Retry reruns saveLocker on the parent with the stored locker. Discard drops image paths that
     * still need upload, keeps remote URLs, then persists.
     */
    public static class SaveFailedDialogFragment extends DialogFragment
            implements DialogInterface.OnClickListener {

        public static SaveFailedDialogFragment newInstance(Locker locker) {
            SaveFailedDialogFragment fragment = new SaveFailedDialogFragment();
            Bundle args = BundleUtils.bundleOf(EXTRA_LOCKER, locker);
            return Fragments.withArguments(fragment, args);
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.save_failed)
                    .setMessage(R.string.photo_upload_failed_message)
                    .setPositiveButton(R.string.retry, this)
                    .setNegativeButton(R.string.discard, this)
                    .create();
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (which == AlertDialog.BUTTON_POSITIVE) {
                //  retry
                ((LockerSettingsFragment) getParentFragment()).saveLocker(getLocker());
            } else if (which == AlertDialog.BUTTON_NEGATIVE) {
                // discard
                Locker locker = getLocker();
                if (SaveLockerOnSubscribe.needsUpload(locker.logoImageUrl)) {
                    locker.logoImageUrl = null;
                }
                if (SaveLockerOnSubscribe.needsUpload(locker.bannerImageUrl)) {
                    locker.bannerImageUrl = null;
                }
                if (getParentFragment() instanceof LockerSettingsFragment) {
                    ((LockerSettingsFragment) getParentFragment()).persistLocker(locker);
                }
            }
        }

        private Locker getLocker() {
            // checkNotNull throws NullPointerException when the arguments hold no locker, instead
            // of letting a null reach the click handlers.
            return (Locker) Preconditions.checkNotNull(BundleUtils.get(
                    getArguments(),
                    EXTRA_LOCKER,
                    (Parcelable) null));
        }
    }

    /**
     * Listener for signed-out users, so the upload button does nothing.
     */
    private void onNoOpClick(final View view) {
        // No op
    }

}
