/*
 * Naming step of the locker wizard. A name that passes the validator is checked against every
 * locker in RecordingStore. If the name is new, the locker is created on an io thread through
 * LockerRepository, and the result comes back on the main thread. On success the locker is saved
 * locally and either the invite step or, for accounts that cannot invite, the images step is
 * opened before the wizard finishes. Failures are turned into an inline name error, a
 * device-unregistered dialog or a toast, depending on the status.
 */
package com.evvalor.androideye.cloud.team;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.common.collect.Iterables;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.device.DeviceUnregisteredDialog;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.data.RecordingStore;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.ScreenFlagController;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.utilities.validation.RequiredValidator;
import java.io.IOException;

/**
 * The screen where users fill in a name for their new Locker.
 */
public class LockerWizardNameFragment extends BaseLockerWizardFragment {
  private EditText lockerNameField;
  private TextView nextButton;
  private ProgressBar progressBar;
  private RequiredValidator nameValidator;
  private TextView errorView;
  /**
   * Non-null only between showProgress and dismissProgress. It holds the orientation lock while a
   * creation request is pending.
   */
  private ScreenFlagController orientationLock;
  
  @Override public View onCreateView(
      final LayoutInflater inflater, 
      final ViewGroup container, 
      final Bundle savedInstanceState) {
    
    View view = inflater.inflate(R.layout.locker_wizard_name, container, false);

    lockerNameField = (EditText) ViewUtils2.findChildView(view, R.id.locker_name);
    nextButton = (TextView) ViewUtils2.findChildView(view, R.id.next_button);
    progressBar = (ProgressBar) ViewUtils2.findChildView(view, R.id.progress);
    errorView = (TextView) ViewUtils2.findChildView(view, R.id.locker_name_error);
    nameValidator = new RequiredValidator(lockerNameField, errorView, R.string.locker_name_required);
    
    lockerNameField.setOnEditorActionListener(this::onEditorAction);
    
    ViewUtils2.setOnClickListener(nextButton, this::onNextClicked);
    
    Analytics.track(Events.LockerWizard.NAME_STEP_STARTED, "Account Type", AccountSession.getInstance().getAccountInfo().type);
    return view;
  }
  
  private void onNextClicked(View view) {
    submitName();
  }

  @Override
  public void onStop() {
    super.onStop();
    
    dismissProgress();
  }
  
  /**
   * Only the Done action submits. Returning false leaves the event unconsumed, so the editor's
   * default handling still runs.
   */
  private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      submitName();
    }
    return false;
  }
  
  private void submitName() {
    // Only proceed while attached to an activity and the name is valid.
    if (getActivity() != null && nameValidator.validate()) {
      // Orientation is locked so a rotation cannot recreate the activity while the request runs;
      // the disabled button blocks a second tap.
      showProgress();
      progressBar.setVisibility(View.VISIBLE);
      nextButton.setEnabled(false);
      final Locker locker = new Locker();
      // The name is trimmed, so the stored name and the duplicate check both ignore surrounding
      // whitespace.
      locker.name = lockerNameField.getText().toString().trim();
      locker.organizationId = BundleUtils.getString(getArguments(), "ORG_ID");
      
      // Uses an exact, case-sensitive match against every locally stored locker: "Team" and "team"
      // count as different names.
      boolean nameUsed = Iterables.any(RecordingStore.getAllLockers(), l -> sameName(locker, l));
      if (nameUsed) {
        // Simulate an error from the server.
        onCreateFailed(new UnexpectedStatusException(409, null));
      } else {
        subscriptions.add(rx.util.async.Async.fromCallable(() -> createLocker(locker), rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::onLockerCreated, this::onCreateFailed));
      }
    }
  }
  
  private static boolean sameName(Locker locker, Locker other) {
    return TextUtils.equals(other.name, locker.name);
  } 
  
  private Locker createLocker(Locker locker) throws IOException {
    return LockerRepository.createLocker(getActivity(), locker);
  }
  
  /**
   * The locker is saved locally even if the fragment has detached; only the UI reset and
   * navigation require an attached activity.
   */
  private void onLockerCreated(final Locker locker) {
    Analytics.track(Events.LockerWizard.LOCKER_CREATED, "Account Type", AccountSession.getInstance().getAccountInfo().type);
    
    RecordingStore.saveLocker(locker);
    
    FragmentActivity activity = getActivity();
    if (activity != null) {
      progressBar.setVisibility(View.INVISIBLE);
      nextButton.setEnabled(true);
      Class<? extends Fragment> nextStep;
      // When the account cannot invite, the invite step is skipped. IMAGES_STEP_STARTED is then
      // tracked here, because otherwise the invite step's proceedToNextStep tracks it.
      if (AccountSession.getInstance().canInvite()) {
        nextStep = LockerWizardInviteFragment.class;
      } else {
        Analytics.track(Events.LockerWizard.IMAGES_STEP_STARTED, "Account Type", AccountSession.getInstance().getAccountInfo().type);
        nextStep = LockerImagesWizardFragment.class;
      }
      
      Intent nextIntent = GenericFragmentActivity.createIntent(activity, nextStep, true);
      nextIntent.putExtra("com.evvalor.androideye.extra.LOCKER", locker);
      nextIntent.putExtra("com.evvalor.androideye.cloud.team.LockerWizardFragment.EXTRA_WIZARD_ENTRY_POINT", getEntryPoint());
      startActivity(nextIntent);
      finishWizard();
    }
  
  }
  
  /**
   * Handles both server errors and the local duplicate check. A 409 shows the name-used text under
   * the field, a 403 opens DeviceUnregisteredDialog, and any other error shows a toast. The UI is
   * reset only while attached; onStop also releases the lock.
   */
  private void onCreateFailed(Throwable e) {
    DebugLogger.logErrorWithThrowable(LockerWizardNameFragment.class, e, "Failed creating locker");
    FragmentActivity activity = getActivity();
    if (activity != null) {
      dismissProgress();
      progressBar.setVisibility(View.INVISIBLE);
      nextButton.setEnabled(true);
      if (UnexpectedStatusException.StatusCheck.hasStatus(e, 409)) {
        errorView.setText(R.string.locker_name_already_used);
        errorView.setVisibility(View.VISIBLE);
      } else if (UnexpectedStatusException.StatusCheck.hasStatus(e, 403)) {
        new DeviceUnregisteredDialog().show(getFragmentManager(), null);
      } else {
        ToastUtils.showLongResource(activity, R.string.locker_create_failed);
      }
    }
  }
  
  private void showProgress() {
    FragmentActivity activity = getActivity();
    // A second call while a lock is already held keeps the existing controller instead of creating
    // another.
    if (orientationLock == null && activity != null) {
        orientationLock = new ScreenFlagController(
            activity, ScreenFlagController.FLAG_LOCK_ORIENTATION);
    }
  }
  
  private void dismissProgress() {
    // The null check makes repeated calls harmless; both onStop and onCreateFailed call this
    // method.
    if (orientationLock != null) {
      orientationLock.reapplyFlags();
      orientationLock = null;
    }
  }
  
  /**
   * Describes this screen as the exit point for analytics.
   */
  @Override protected String getExitPoint() {
    return "From naming screen";
  }

}
