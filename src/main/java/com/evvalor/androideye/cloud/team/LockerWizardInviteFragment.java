/*
 * Wizard step between naming a locker and choosing its images. The user can skip, open a share
 * chooser, or copy invite text to the clipboard. Skipping and copying call proceedToNextStep
 * directly; it starts the images-step activity with the locker and entry point, then finishes the
 * wizard. Choosing a share target does not advance at once. It sets advanceOnResume, which
 * survives recreation through the saved state, so the move happens in onResume when the user comes
 * back from the sharing app.
 */
package com.evvalor.androideye.cloud.team;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.analytics.MediumCategory;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;

/**
 * Wizard step that lets the user invite others to a Locker, either by sharing an invitation
 * or by copying the invitation to the clipboard.
 */
public class LockerWizardInviteFragment extends BaseLockerWizardFragment implements InviteShareDialogFragment.OnShareTargetChosenListener {

  /**
   * Set only by onShareTargetChosen. It is restored in onCreateView (default false) and written in
   * onSaveInstanceState, so a share started before the activity was recreated still advances
   * afterwards.
   */
  private boolean advanceOnResume;
  private TextView skipButton;
  
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.locker_wizard_invite, container, false);

    advanceOnResume = BundleUtils.get(savedInstanceState,
        "com.evvalor.androideye.cloud.team.LockerWizardInviteFragment.ADVANCE_ON_RESUME", false);
    
    skipButton = (TextView) ViewUtils2.findChildView(view, R.id.skip_button);
    ViewUtils2.setOnClickListener(skipButton, this::onSkipClicked);
    ViewUtils2.setChildOnClickListener(view, R.id.send_invite_button, this::onSendInviteClicked);
    ViewUtils2.setChildOnClickListener(view, R.id.get_link_button, this::onGetLinkClicked);
    return view;
  }

  private void onSkipClicked(View view) {
    skipWizard();
  }
  
  private void onSendInviteClicked(View view) {
    showInviteDialog();
  }
  
  private void onGetLinkClicked(View view) {
    copyInviteLink();
  }

  /**
   * When a share target was chosen before this resume, the wizard moves on as soon as the screen
   * is visible again.
   */
  @Override public void onResume() {
    super.onResume();
    if (advanceOnResume) {
      proceedToNextStep();
    }
  }
  
  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("com.evvalor.androideye.cloud.team.LockerWizardInviteFragment.ADVANCE_ON_RESUME", advanceOnResume);
  }
  
  /**
   * Invoked once the user chooses a method of sharing.
   */
  @Override public void onShareTargetChosen(final ComponentName component) {
    // Only a flag is set here, so the chosen share app can open first; the step advances in the
    // next onResume.
    advanceOnResume = true;
    // "Medium" is the component's flattened package/class string, and MediumCategory groups that
    // same string into a category.
    Analytics.track(
        Events.LockerWizard.INVITE_SHARED, 
        "Medium", component.flattenToString(),
        "Medium Category", MediumCategory.forComponent(component.flattenToString()),
        "Source", getEntryPoint(), 
        "Account Type", AccountSession.getInstance().getAccountInfo().type);
  }
  
  private void showInviteDialog() {
    InviteShareDialogFragment dialog = InviteShareDialogFragment.newInstance(getLocker());
    // Shown through the child fragment manager, which makes this fragment the dialog's parent
    // fragment.
    dialog.show(getChildFragmentManager(), null);
  }
  
  @SuppressWarnings("deprecation")
  private void copyInviteLink() {
    Analytics.track(Events.LockerWizard.INVITE_LINK_COPIED);
    // When detached, nothing is copied and the wizard does not advance, although
    // INVITE_LINK_COPIED has already been tracked.
    Activity activity = getActivity();
    if (activity != null) {
      ClipboardManager cm = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
      // The invite text is built from the locker's name and invite URL.
      String body = getString(R.string.team_invite_body, getLocker().name, getLocker().inviteUrl);
      // The same string is used as both the clip's label and its text.
      cm.setPrimaryClip(ClipData.newPlainText(body, body));
      ToastUtils.showLongResource(activity, R.string.team_invite_clipboard);
      proceedToNextStep();
    }
  }
  
  private void skipWizard() {
    Analytics.track(Events.LockerWizard.INVITE_SKIPPED, "Account Type", AccountSession.getInstance().getAccountInfo().type);
    proceedToNextStep();
  }
  
  /**
   * IMAGES_STEP_STARTED is tracked even when detached. The activity is started only while an
   * activity is attached.
   */
  private void proceedToNextStep() {
    Analytics.track(Events.LockerWizard.IMAGES_STEP_STARTED, "Account Type", AccountSession.getInstance().getAccountInfo().type);
    
    FragmentActivity activity = getActivity();
    if (activity != null) {
      // The locker and entry point travel as extras, so the images step works on the same locker
      // and reports the same analytics source.
      Intent images = GenericFragmentActivity.createIntent(activity, LockerImagesWizardFragment.class, true);
      images.putExtra("com.evvalor.androideye.extra.LOCKER", getLocker());
      images.putExtra("com.evvalor.androideye.cloud.team.LockerWizardFragment.EXTRA_WIZARD_ENTRY_POINT", getEntryPoint());
      startActivity(images);
      finishWizard();
    }
  }
  
  /**
   * Describes this screen as the exit point for analytics.
   */
  @Override protected String getExitPoint() {
    return "From invite screen";
  }
  
  private Locker getLocker() {
    return (Locker) BundleUtils.get(getArguments(), "com.evvalor.androideye.extra.LOCKER", (Parcelable) null);
  }

}
