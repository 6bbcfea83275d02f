/*
 * Runs the profile edit screen. On resume it shows the account session's cached Profile, or loads
 * one behind a progress dialog. The loaded object is kept as originalProfile and a copy is edited
 * in editedProfile. Field text is written into the copy when a field loses focus, which also
 * refreshes the completion circle and tagline. Website, Twitter and username are validated
 * locally, and a changed username is checked for availability on an IO thread before saving. Save
 * commits every field, hands the copy to the profile manager and uploads it, closing the screen on
 * success. Both profiles survive recreation through saved instance state.
 */
package com.evvalor.androideye.cloud.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.evvalor.androideye.ActivityBars;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.pickers.CropImageLauncherActivity;
import com.evvalor.androideye.transform.CircleTransformation;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.ProgressDialogFragment;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.ThemeUtils;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.utilities.validation.TwitterHandleValidator;
import com.evvalor.utilities.validation.ValidatorGroup;
import com.evvalor.utilities.validation.WebsiteValidator;
import com.evvalor.widget.PercentageCircle;

import java.util.ArrayList;
import java.util.Arrays;

import rx.Observer;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.util.async.Async;

/**
 * Edit Profile form/menu fragment to control layout, feature validity, make requests to the server, and raise
 * dialogs or errors.
 */
public class EditProfileFragment extends Fragment implements View.OnFocusChangeListener,
        Observer<Profile> {

    // Field Views
    private TextView nameView;
    private TextView firstNameView;
    private TextView lastNameView;
    private EditText usernameField;
    private EditText websiteField;
    private EditText twitterField;
    private EditText interestsField;

    private EditText bioField;
    private EditText locationField;

    private CheckBox genderFemaleBox;
    private CheckBox genderMaleBox;

    private ProgressBar availabilityProgress;
    private TextView usernameAvailabilityText;
    private PercentageCircle percentageCircle;
    private ImageView profilePictureView;

    private TextView taglineView;

    /**
     * Groups the website and Twitter validators. validateUsername runs them together with the
     * username rule, so one bad link makes username validation, and therefore a save, fail.
     */
    private ValidatorGroup linkValidators;

    /**
     * Holds every background request this fragment starts: picture upload, username check and
     * save. Unsubscribing in onDestroy stops their main-thread callbacks from touching views after
     * the fragment is gone.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    // Controller Support
    private Profile originalProfile;
    /**
     * Working copy that the form writes into, while originalProfile keeps the values as loaded so
     * username changes can be detected against it. It is null until a profile is shown or
     * restored, and onResume uses that to decide whether to load.
     */
    private Profile editedProfile;

    // Dialogs
    private FailedToLoadDialog failedToLoadDialog;
    private LoadingProfileDialog loadingDialog;
    private UploadingProfileDialog uploadingDialog;

    /**
     * Id that menu.add hands out for the Save item, compared in onOptionsItemSelected because the
     * item is created without an explicit id.
     */
    private int saveMenuItemId;

    /**
     * Set when the typed username differs from the original, and cleared only when an availability
     * check reports the name free. checkUsernameAvailability skips the network check while it is
     * false.
     */
    private boolean usernameChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.edit_profile, container, false);
        nameView = (TextView) ViewUtils2.findChildView(layout, R.id.name);
        firstNameView = (TextView) ViewUtils2.findChildView(layout, R.id.firstName);
        lastNameView = (TextView) ViewUtils2.findChildView(layout, R.id.lastName);
        usernameField = (EditText) ViewUtils2.findChildView(layout, R.id.username);
        websiteField = (EditText) ViewUtils2.findChildView(layout, R.id.website);
        twitterField = (EditText) ViewUtils2.findChildView(layout, R.id.twitter);
        interestsField = (EditText) ViewUtils2.findChildView(layout, R.id.interests);
        bioField = (EditText) ViewUtils2.findChildView(layout, R.id.bio);
        locationField = (EditText) ViewUtils2.findChildView(layout, R.id.location);
        availabilityProgress = (ProgressBar) ViewUtils2.findChildView(layout, R.id.availabilityCheckProgress);
        usernameAvailabilityText = (TextView) ViewUtils2.findChildView(layout, R.id.usernameAvailability);
        percentageCircle = (PercentageCircle) ViewUtils2.findChildView(layout, R.id.percentageCircle);
        profilePictureView = (ImageView) ViewUtils2.findChildView(layout, R.id.profilePicture);
        genderFemaleBox = (CheckBox) ViewUtils2.findChildView(layout, R.id.genderFemale);
        genderMaleBox = (CheckBox) ViewUtils2.findChildView(layout, R.id.genderMale);
        taglineView = (TextView) ViewUtils2.findChildView(layout, R.id.tagline);

        // Recolors the icons drawn beside these fields to the theme's secondary text color.
        tintCompoundDrawables(usernameField, nameView, firstNameView, lastNameView, websiteField, twitterField,
                interestsField, bioField, locationField);

        // Tapping the header opens the crop picker, whose result comes back to onActivityResult
        // with request code 1011.
        ViewUtils2.setChildOnClickListener(layout, R.id.header, v -> onHeaderClicked(v));

        linkValidators = new ValidatorGroup();
        linkValidators.add(new WebsiteValidator(websiteField, (TextView) ViewUtils2.findChildView(layout, R.id.websiteErrorText)));
        linkValidators
                .add(new TwitterHandleValidator(twitterField, (TextView) ViewUtils2.findChildView(layout, R.id.twitterErrorText)));
        // The watcher revalidates the username on every keystroke. The remote availability check
        // runs only on focus loss or save.
        usernameField.addTextChangedListener(textWatcher);

        nameView.setOnFocusChangeListener(this);
        firstNameView.setOnFocusChangeListener(this);
        lastNameView.setOnFocusChangeListener(this);
        usernameField.setOnFocusChangeListener(this);
        websiteField.setOnFocusChangeListener(this);
        twitterField.setOnFocusChangeListener(this);
        interestsField.setOnFocusChangeListener(this);
        bioField.setOnFocusChangeListener(this);
        locationField.setOnFocusChangeListener(this);
        // The two checkboxes act as an optional radio pair: checking one clears the other, but
        // both may be left unchecked, which submitProfile saves as a null gender.
        genderFemaleBox.setOnCheckedChangeListener((b, c) -> onGenderFemaleChanged(b, c));
        genderMaleBox.setOnCheckedChangeListener((b, c) -> onGenderMaleChanged(b, c));

        percentageCircle.setProgressColor(ThemeUtils.getThemeInt(getActivity(), android.R.attr.textColorSecondary));
        percentageCircle.setBorderColor(ThemeUtils.getThemeInt(getActivity(), android.R.attr.textColorPrimary));

        // Needed for onCreateOptionsMenu to be called, so that the Save item appears.
        setHasOptionsMenu(true);

        return layout;
    }

    private void onHeaderClicked(View v) {
        launchCropImage();
    }

    private void onGenderFemaleChanged(CompoundButton b, boolean isChecked) {
        uncheckOtherGender(b, isChecked);
    }

    private void onGenderMaleChanged(CompoundButton b, boolean isChecked) {
        uncheckOtherGender(b, isChecked);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.add(getString(R.string.save));
        saveMenuItemId = item.getItemId();
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The two profiles are restored only together. If either key is absent, editedProfile
            // stays null and onResume loads the profile again.
            if (savedInstanceState.containsKey("EXTRA_EDITED_PROFILE")
                    && savedInstanceState.containsKey("EXTRA_ORIGINAL_PROFILE")) {
                editedProfile = savedInstanceState.getParcelable("EXTRA_EDITED_PROFILE");
                originalProfile = savedInstanceState.getParcelable("EXTRA_ORIGINAL_PROFILE");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null editedProfile means nothing was restored, so the form is filled from the profile
        // manager. Otherwise the fields are not repopulated, and only the picture and the
        // completion display are refreshed.
        if (editedProfile == null) {
            Profile profile = AccountSession.getInstance().getProfileManager().getProfile();
            if (profile != null) {
                showProfile(profile);
            } else { // Load the profile and show it once it arrives.
                     // The failure dialog goes back if the load fails.
                AccountSession.getInstance().getProfileManager().loadProfile(this);
                // This fragment is the observer, so the loaded profile arrives in onNext and a
                // failure arrives in onError, and both of those dismiss this dialog.
                loadingDialog = new LoadingProfileDialog();
                loadingDialog.show(getActivity().getSupportFragmentManager(), "loadingDialog");
            }
        } else {
            loadProfilePicture(editedProfile.profilePictureUrl);
            updateCompletion(300);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Profile is Parcelable. Both the working copy and the original are kept so the username
        // comparison still works after recreation.
        outState.putParcelable("EXTRA_EDITED_PROFILE", editedProfile);
        outState.putParcelable("EXTRA_ORIGINAL_PROFILE", originalProfile);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == saveMenuItemId) {
            saveProfile();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 1011 is the request code launchCropImage uses, and the path of the returned data URI
            // is what gets uploaded.
            if (requestCode == 1011) {
                onImageSelected(data.getData());
            }
        }
    }

    /**
     * When focus is removed from various views, store the new text back to the Profile in case it was changed. Each
     * view has an ID matching one of the profile variables (username, website, etc)
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Text is committed only on the blur event, and nothing is written before a profile
        // exists. Empty text is stored as null for most fields.
        if (!hasFocus && (editedProfile != null)) {
            if (v.equals(nameView)) {
                editedProfile.name = StringUtils.emptyToNull(nameView.getText().toString());
            } else if (v.equals(firstNameView)) {
                editedProfile.firstName = StringUtils.emptyToNull(firstNameView.getText().toString());
            } else if (v.equals(lastNameView)) {
                editedProfile.lastName = StringUtils.emptyToNull(lastNameView.getText().toString());
            } else if (v.equals(websiteField)) {
                editedProfile.website = StringUtils.emptyToNull(websiteField.getText().toString());
            } else if (v.equals(usernameField)) {
                editedProfile.username = StringUtils.emptyToNull(usernameField.getText().toString());
                // An empty username becomes null and is never flagged as changed. With original
                // "sam", typing "sam2" sets the flag, while typing "sam" leaves the flag as it
                // was.
                if ((editedProfile.username != null) && (!editedProfile.username.equals(originalProfile.username))) {
                    usernameChanged = true;
                }
                // The availability check starts only when local validation passes, including both
                // link validators. With checkAndSave false, it never triggers a save.
                if (validateUsername()) {
                    checkUsernameAvailability(false);
                }
            } else if (v.equals(twitterField)) {
                editedProfile.twitterHandle = StringUtils.emptyToNull(twitterField.getText().toString());
            } else if (v.equals(interestsField)) {
                // Interests are split on commas with the surrounding whitespace removed, so "golf
                // , tennis" becomes [golf, tennis]. Empty text gives an empty list rather than
                // null.
                String text = "";
                if (interestsField.getText() != null) {
                    text = interestsField.getText().toString();
                }
                if (text.equals("")) {
                    editedProfile.interests = new ArrayList<String>();
                } else {
                    editedProfile.interests = new ArrayList<String>(Arrays.asList(interestsField.getText().toString().split("\\s*,\\s*")));
                }
            } else if (v.equals(bioField)) {
                editedProfile.shortBio = StringUtils.emptyToNull(bioField.getText().toString());
            } else if (v.equals(locationField)) {
                editedProfile.locationName = StringUtils.emptyToNull(locationField.getText().toString());
            }
            // Any blur refreshes the circle, the tagline and the action bar subtitle from the
            // edited copy.
            updateCompletion(100);
        }
    }

    @Override
    public void onNext(Profile loadedProfile) {
        // A null activity means the fragment is detached, so the result is dropped without
        // touching views.
        if (getActivity() != null) {
            showProfile(loadedProfile);
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onError(Throwable exception) {
        if (getActivity() != null) {
            loadingDialog.dismiss();
            // That dialog sends the activity back on OK or on cancel, so a failed load leaves the
            // screen.
            failedToLoadDialog = new FailedToLoadDialog();
            failedToLoadDialog.show(getFragmentManager(), "failedToLoad");
        }
    }

    @Override
    public void onCompleted() {
    }

    // Gender UI behaviors -------------------------------------------------------------------------------------------

    private void uncheckOtherGender(CompoundButton b, boolean isChecked) {
        // Only checking has an effect. The setChecked(false) it causes re-enters here with
        // isChecked false and changes nothing, so the two listeners do not loop.
        if (isChecked) {
            if (b.equals(genderFemaleBox)) {
                genderMaleBox.setChecked(false);
            } else if (b.equals(genderMaleBox)) {
                genderFemaleBox.setChecked(false);
            }
        }
    }

    // Utility methods -----------------------------------------------------------------------------------------------
    private void tintCompoundDrawables(TextView... views) {
        int color = ThemeUtils.getThemeInt(getActivity(), android.R.attr.textColorSecondary);
        for (TextView view : views) {
            for (Drawable drawable : view.getCompoundDrawablesRelative()) {
                if (drawable != null) {
                    // mutate() gives this view its own drawable state, so the color filter does
                    // not spread to other views that share the same drawable resource.
                    drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    private void onImageSelected(Uri selectedImage) {
        if (selectedImage != null) {
            updateCompletion(500);
            // The upload runs on an IO thread and its result returns on the main thread. The
            // callable receives the edited profile and the local file path of the cropped image.
            subscriptions.add(Async.fromCallable(new FetchProfileCallable(getActivity(), editedProfile, selectedImage.getPath()), Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pictureUrl -> saveProfilePictureUrl(pictureUrl), e -> showPictureUploadError(e)));
        }
    }

    private void saveProfilePictureUrl(String url) {
        editedProfile.profilePictureUrl = url;
        loadProfilePicture(editedProfile.profilePictureUrl);
        updateCompletion(300);

        // Update and persist the original profile object too.
        originalProfile.profilePictureUrl = url;
        // originalProfile also gets the URL and goes to the profile manager, so the new picture is
        // kept even if the user leaves without saving the rest of the form.
        AccountSession.getInstance().getProfileManager().setProfile(originalProfile);
    }

    private void showPictureUploadError(Throwable e) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ToastUtils.showLong(activity, getString(R.string.profile_edit_failed_to_upload_profile_picture));
        }
    }

    private void launchCropImage() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Requests a square 1:1 crop scaled to 200 by 200.
            Bundle options = BundleUtils.bundleOf("aspectX", 1, "aspectY", 1, "outputX", 200, "outputY", 200);
            Intent intent = CropImageLauncherActivity.createIntent(activity, editedProfile.techSmithId, options);
            startActivityForResult(intent, 1011);
        }
    }

    private void loadProfilePicture(String pictureUrl) {
        Glide
                .with(getActivity())
                .load(pictureUrl)
                .placeholder(R.drawable.profile_person)
                .transform(new CircleTransformation(getActivity()))
                .into(profilePictureView);
    }

    private void showProfile(Profile profile) {
        originalProfile = profile;
        // Edits go to the copy only, so originalProfile keeps the loaded values for change
        // detection.
        editedProfile = profile.copy();
        ActivityBars.setSubtitle(getActivity(), ProfileManager.getProgressText(getActivity(), editedProfile));
        populateFields();
    }

    private void populateFields() {
        if (editedProfile == null) {
            return;
        }
        loadProfilePicture(editedProfile.profilePictureUrl);
        nameView.setText(editedProfile.name);
        firstNameView.setText(editedProfile.firstName);
        lastNameView.setText(editedProfile.lastName);
        usernameField.setText(editedProfile.username);
        websiteField.setText(editedProfile.website);
        twitterField.setText(editedProfile.twitterHandle);
        bioField.setText(editedProfile.shortBio);
        locationField.setText(editedProfile.locationName);
        // A list's toString gives "[golf, tennis]". Dropping the brackets yields "golf, tennis",
        // the comma form that the blur and submit parsing split back into items.
        interestsField.setText(editedProfile.getInterests().toString().replace("[", "").replace("]", ""));

        if ("female".equals(editedProfile.gender)) {
            genderFemaleBox.setChecked(true);
        } else if ("male".equals(editedProfile.gender)) {
            genderMaleBox.setChecked(true);
        }

        // If the profile manager already reports the profile as complete, the circle is set
        // directly; otherwise it animates up to the current value.
        if (AccountSession.getInstance().getProfileManager().getCompletionFraction() == 1f) {
            taglineView.setText(ProfileManager.getProgressText(getActivity(), editedProfile));
            percentageCircle.setPercentage(ProfileManager.computeCompleteness(editedProfile));
        } else {
            // Animate the completion circle unless the published profile is
            // already complete.
            updateCompletion(300);
        }
    }

    private void updateCompletion(int duration) {
        // Completeness is recomputed from the edited copy, so the circle reflects unsaved edits.
        // The duration is passed straight to the circle's animation.
        percentageCircle.animatePercentage(ProfileManager.computeCompleteness(editedProfile), duration);
        taglineView.setText(ProfileManager.getProgressText(getActivity(), editedProfile));
        ActivityBars.setSubtitle(getActivity(), ProfileManager.getProgressText(getActivity(), editedProfile));
    }

    private boolean validateUsername() {
        // The result combines the link validators with the username rule. A rule failure shows its
        // exception message under the field and forces false, while success hides that text.
        boolean validationSucceeded = linkValidators.validate();

        try {
            UsernameValidator.validate(getActivity(), usernameField.getText().toString());
            usernameAvailabilityText.setVisibility(View.GONE);
        } catch (UsernameValidator.InvalidUserNameException e) {
            usernameAvailabilityText.setVisibility(View.VISIBLE);
            usernameAvailabilityText.setText(e.getMessage());
            validationSucceeded = false;
        }

        return validationSucceeded;
    }

    private boolean checkUsernameAvailability(final boolean checkAndSave) {
        String text = usernameField.getText().toString();
        boolean checking = false;
        // The network check runs only when the username was flagged as changed and the field still
        // differs from the original. Typing back to the original name skips it.
        if (usernameChanged && !text.equals(originalProfile.username)) {
            checking = true;
            availabilityProgress.setVisibility(View.VISIBLE);
            subscriptions.add(Async.fromCallable(new UsernameAvailabilityCheck(getActivity(), text), Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(status -> onUsernameChecked(checkAndSave, status), e -> onUsernameCheckError(e)));
        }
        // True means no check was started, so the caller may continue at once. False means the
        // answer arrives later in onUsernameChecked.
        return !checking;
    }

    private void onUsernameChecked(boolean checkAndSave, UsernameAvailabilityCheck.StatusResult status) {
        availabilityProgress.setVisibility(View.INVISIBLE);
        // An available name clears the flag. When checkAndSave is set, the repeated saveProfile
        // call then finds nothing left to check and goes straight to submitProfile.
        if (status.available) {
            usernameChanged = false;
            usernameAvailabilityText.setVisibility(View.GONE);
            if (checkAndSave) {
                saveProfile();
            }
        } else {
            usernameAvailabilityText.setVisibility(View.VISIBLE);
            usernameAvailabilityText.setText(getString(R.string.profile_create_username_taken));
            // If username not available, don't continue with submit, cancel
            // upload dialog.
            if (uploadingDialog != null) {
                uploadingDialog.dismiss();
                uploadingDialog = null;
            }
        }
    }

    private void onUsernameCheckError(Throwable e) {
        availabilityProgress.setVisibility(View.INVISIBLE);
        // The error dialog appears only during a save, when the uploading dialog exists. A failed
        // check from a field blur only hides the spinner.
        if (uploadingDialog != null) {
            showUploadError(getString(R.string.profile_edit_check_network_connection));
        }
    }

    private void saveProfile() {
        // The dialog is reused when saveProfile is re-entered from a username check, so a re-entry
        // does not stack a second one.
        if (uploadingDialog == null) {
            uploadingDialog = new UploadingProfileDialog();
            uploadingDialog.show(getActivity().getSupportFragmentManager(), "UploadingProfile");
        }
        if (validateUsername()) {
            // When an availability check starts, this returns false and the save resumes from
            // onUsernameChecked. For example, renaming to "sam2" asks the server first, then saves
            // if the name is free.
            if (checkUsernameAvailability(true)) {
                submitProfile();
            }
        } else {
            showUploadError(getString(R.string.profile_edit_failed_check_for_errors));
        }
    }

    private void showUploadError(String errorMessage) {
        FailedToUploadDialog.newInstance(errorMessage).show(getFragmentManager(), "FailedToUpload");
        if (uploadingDialog != null) {
            uploadingDialog.dismiss();
            uploadingDialog = null;
        }
    }

    private void submitProfile() {
        // Commit all temporary changes from views into the editedProfile.
        editedProfile.name = StringUtils.emptyToNull(nameView.getText().toString());
        // Every field is read again here, so text in a field that still has focus, and has had no
        // blur, is included. Names use null for empty, the other text fields keep empty strings,
        // and empty interests become null.
        editedProfile.firstName = StringUtils.emptyToNull(firstNameView.getText().toString());
        editedProfile.lastName = StringUtils.emptyToNull(lastNameView.getText().toString());
        editedProfile.website = normalizedWebsite();
        editedProfile.twitterHandle = twitterField.getText().toString();
        editedProfile.username = usernameField.getText().toString();
        editedProfile.shortBio = bioField.getText().toString();
        editedProfile.locationName = locationField.getText().toString();
        if (interestsField.getText().toString().equals("")) {
            editedProfile.interests = null;
        } else {
            editedProfile.interests = new ArrayList<String>(Arrays.asList(interestsField.getText().toString().split("\\s*,\\s*")));
        }
        if (genderFemaleBox.isChecked()) {
            editedProfile.gender = "female";
        } else {

            if (genderMaleBox.isChecked()) {
                editedProfile.gender = "male";
            } else {
                editedProfile.gender = null;
            }
        }
        // The profile manager receives the edited copy before the upload result is known.
        AccountSession.getInstance().getProfileManager().setProfile(editedProfile);
        subscriptions.add(
                Async.fromCallable(new SaveProfileCallable(getActivity(), editedProfile), Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> onProfileSaved(result), e -> onSaveError(e)));
    }

    private void onProfileSaved(Void result) {
        if (uploadingDialog != null) {
            uploadingDialog.dismiss();
            uploadingDialog = null;
        }
        // Completion is sent as a whole percent, so a fraction of 0.8 becomes "80".
        String percentageString = String.format("%.0f", AccountSession.getInstance().getProfileManager().getCompletionFraction() * 100);
        Analytics.track(Events.ProfileEdit.SAVED, "Percent Complete", percentageString);
        // Leaves the edit screen once the save succeeds.
        getActivity().onBackPressed();
    }

    private void onSaveError(Throwable e) {
        if (uploadingDialog != null) {
            uploadingDialog.dismiss();
            uploadingDialog = null;
        }
        // A conflict from the server is reported as a taken username, and any other failure as a
        // connection problem.
        int errorMessageId = e instanceof ProfileRequest.ConflictException ? R.string.profile_edit_username_taken
                : R.string.profile_edit_check_network_connection;
        showUploadError(getString(errorMessageId));
    }

    private String normalizedWebsite() {
        String website = websiteField.getText().toString().trim();
        if (!StringUtils.isBlank(website)) {
            Uri websiteUri = Uri.parse(website);
            String scheme = websiteUri.getScheme();
            if (StringUtils.isBlank(scheme)) {
                website = String.format("http://%s", website);
            }
        }
        return website;
    }

    /**
     * TextWatcher that marks the username as changed when it differs from the original one and revalidates it,
     * setting its warning text if it isn't valid.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // originalProfile is set before populateFields writes the username, so loading the
            // form with the original name leaves the flag unset.
            if ((originalProfile != null) && (!s.toString().equals(originalProfile.username))) {
                usernameChanged = true;
            }
            // This also runs the link validators, so their error text refreshes on every username
            // keystroke.
            validateUsername();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Unused.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Unused.
        }

    };

    // DIALOGS -----------------------------------------------------------
    public static class LoadingProfileDialog extends ProgressDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            String message = getString(R.string.profile_edit_loading_profile);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            // Touching outside does not cancel it, but back does, and onCancel turns that into
            // leaving the screen.
            progressDialog.setCanceledOnTouchOutside(false);
            return progressDialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Cancelling the load leaves the edit screen, since there is nothing to edit.
            getActivity().onBackPressed();
        }
    }

    public static class UploadingProfileDialog extends ProgressDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            String message = getString(R.string.profile_edit_uploading_changes);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            // It cannot be dismissed by touching outside; the save and username callbacks dismiss
            // it.
            progressDialog.setCanceledOnTouchOutside(false);
            return progressDialog;
        }
    }

    public static class FailedToUploadDialog extends DialogFragment {

        public static FailedToUploadDialog newInstance(String errorMessage) {
            FailedToUploadDialog dialog = new FailedToUploadDialog();
            // The message travels in the arguments bundle, so it survives the dialog being
            // recreated.
            dialog.setArguments(new BundleUtils.ArgsBuilder().put("EXTRA_MESSAGE", errorMessage).build());
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String msg = getString(R.string.profile_edit_check_network_connection);
            String extraMessage = BundleUtils.getString(getArguments(), "EXTRA_MESSAGE", (String) null);
            // A blank or missing message falls back to the generic connection text.
            if (!StringUtils.isBlank(extraMessage)) {
                msg = extraMessage;
            }
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.profile_edit_failed_to_upload_title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }
    }

    public static class FailedToLoadDialog extends DialogFragment implements
            DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.profile_edit_failed_to_load)
                    .setMessage(R.string.profile_edit_check_network_connection)
                    .setPositiveButton(R.string.ok, this)
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            getActivity().onBackPressed();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // OK both closes the dialog and leaves the screen, matching what cancel does.
            dismiss();
            getActivity().onBackPressed();
        }
    }
}
