/*
 * Shows an onboarding form for a username, first and last name and a round profile photo, then
 * saves the edits and finishes the host activity. onCreateView either restores the profile and
 * field text from saved state or subscribes ProfileLoadObserver to the account's profile cache,
 * which replaces `profile` and rebinds the views. Each username edit is validated at once and,
 * once typing pauses for 750 ms, checked for availability off the main thread. Photo upload, save
 * and availability calls run on the io scheduler, report back on the main thread and are held in
 * `subscriptions` until onDestroy; onStop drops the pending check and the cache subscription.
 */
package com.evvalor.androideye.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.auth.AuthSession;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.cloud.user.FetchProfileCallable;
import com.evvalor.androideye.cloud.user.Profile;
import com.evvalor.androideye.cloud.user.SaveProfileCallable;
import com.evvalor.androideye.cloud.user.UsernameAvailabilityCheck;
import com.evvalor.androideye.cloud.user.UsernameValidator;
import com.evvalor.androideye.pickers.CropImageLauncherActivity;
import com.evvalor.androideye.transform.CircleTransformation;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.ToastUtils;
import com.evvalor.utilities.ViewUtils2;

import java.io.IOException;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import rx.util.async.Async;

public class ProfileOnboardingFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to pick out the result of the photo and crop
	 * flow.
	 */
	private static final int REQUEST_SELECT_IMAGE = 1011;
	private EditText usernameField;
	private EditText firstNameField;
	private EditText lastNameField;
	private TextView nameErrorView;
	private ImageView profilePhotoView;
	private ProgressBar photoProgressBar;
	private TextView setProfileView;
	private TextView finishButton;
	private ProgressBar finishProgressBar;
	/**
	 * The profile being edited: replaced by each cache emission and changed in place by
	 * saveProfile and updateProfilePicture.
	 */
	private Profile profile;
	/**
	 * Posts the delayed username availability check; onStop and every text change remove any
	 * pending post.
	 */
	private Handler handler = new Handler();
	/**
	 * True from a fresh create until the cache first emits; while it is true, onSaveInstanceState
	 * stores nothing, so a recreated fragment loads from the cache again.
	 */
	private boolean creatingProfile = false;
	/**
	 * Whether the loaded profile had a blank username; onProfileSaved tracks PROFILE_CREATED only
	 * when this is set.
	 */
	private boolean isUsernameEmpty = false;
	private CompositeSubscription subscriptions = new CompositeSubscription();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.onboarding_profile, container, false);

		usernameField = (EditText) ViewUtils2.findChildView(root, R.id.username);
		usernameField.addTextChangedListener(new UsernameTextWatcher());

		nameErrorView = (TextView) ViewUtils2.findChildView(root, R.id.nameError);
		firstNameField = (EditText) ViewUtils2.findChildView(root, R.id.firstName);
		lastNameField = (EditText) ViewUtils2.findChildView(root, R.id.lastName);
		setProfileView = (TextView) ViewUtils2.findChildView(root, R.id.setProfile);
		profilePhotoView = (ImageView) ViewUtils2.findChildView(root, R.id.profilePhoto);
		photoProgressBar = (ProgressBar) ViewUtils2.findChildView(root, R.id.setPhotoProgress);
		finishButton = (TextView) ViewUtils2.findChildView(root, R.id.finishProfileButton);
		finishProgressBar = (ProgressBar) ViewUtils2.findChildView(root, R.id.finishProfileProgress);

		ViewUtils2.setOnClickListener(finishButton, this);
		ViewUtils2.setChildOnClickListener(root, R.id.skipButton, this);
		ViewUtils2.setChildOnClickListener(root, R.id.setProfilePhotoButton, this);

		if (savedInstanceState != null && savedInstanceState.containsKey("PROFILE")) {
			profile = savedInstanceState.getParcelable("PROFILE");
			isUsernameEmpty = hasNoUsername(profile);
			bindProfile(profile);
			// Field text is set after bindProfile so that unsaved edits from before recreation
			// replace the profile's values.
			usernameField.setText(savedInstanceState.getString("USERNAME"));
			firstNameField.setText(savedInstanceState.getString("FIRSTNAME"));
			lastNameField.setText(savedInstanceState.getString("LASTNAME"));
		} else {
			creatingProfile = true;
			// An empty Profile gives the views and the text watcher something to read until the
			// cache emits.
			if (profile == null) {
				profile = new Profile();
			}

			// Each cached profile reaches ProfileLoadObserver.onNext; onStop ends this
			// subscription.
			AccountSession.getInstance().getProfileCache().subscribe(new ProfileLoadObserver());
			bindProfile(profile);
		}

		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (!this.creatingProfile) {
			outState.putString("USERNAME", this.usernameField.getText().toString());
			outState.putString("FIRSTNAME", this.firstNameField.getText().toString());
			outState.putString("LASTNAME", this.lastNameField.getText().toString());
			outState.putParcelable("PROFILE", this.profile);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Without this removal, a check posted just before stopping would still run against the
		// stopped fragment.
		handler.removeCallbacks(usernameCheckRunnable);
		AccountSession.getInstance().getProfileCache().unsubscribe();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		subscriptions.unsubscribe();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.finishProfileButton) {
			saveProfile();

		} else if (view.getId() == R.id.skipButton) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.finish();
			}

		} else if (view.getId() == R.id.setProfilePhotoButton) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				// The crop is forced to a 1:1 aspect and a 200 x 200 output; the options travel as
				// intent extras to the crop activity.
				Bundle args = BundleUtils.bundleOf("aspectX", (Object) 1, "aspectY", (Object) 1, "outputX", (Object) 200,
						"outputY", (Object) 200);
				// The id becomes part of the crop output file name; with no profile it is empty.
				String profileId = this.profile == null ? "" : this.profile.techSmithId;
				startActivityForResult(CropImageLauncherActivity.createIntent(activity, profileId, args),
						REQUEST_SELECT_IMAGE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or other results are ignored; the progress bar shown here is hidden again by
		// updateProfilePicture or onPhotoUploadError.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_IMAGE) {
			setProfileView.setVisibility(View.INVISIBLE);
			photoProgressBar.setVisibility(View.VISIBLE);
			if (data != null && data.getData() != null) {
				// FetchProfileCallable runs on the io scheduler with the cropped image's file
				// path; the String it emits becomes the profile picture URL.
				subscriptions.add(Async.fromCallable(
						new FetchProfileCallable(getActivity(), profile, data.getData().getPath()),
						Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
						.subscribe(path -> updateProfilePicture(path), error -> onPhotoUploadError(error)));
			}
		}
	}

	private void updateProfilePicture(String path) {
		photoProgressBar.setVisibility(View.INVISIBLE);
		profile.profilePictureUrl = path;
		bindProfile(profile);
		// The cache receives the same object, so ProfileLoadObserver leaves isUsernameEmpty
		// unchanged.
		AccountSession.getInstance().getProfileCache().update(profile);
	}

	private void onPhotoUploadError(Throwable e) {
		photoProgressBar.setVisibility(View.INVISIBLE);
		ToastUtils.showLong(getActivity(),
				getString(R.string.profile_edit_failed_to_upload_profile_picture));
		setProfileView.setVisibility(View.VISIBLE);
	}

	/**
	 * A blank message hides the error with INVISIBLE, so the layout keeps its space.
	 */
	protected void showNameError(String message) {
		if (!StringUtils.isBlank(message)) {
			nameErrorView.setText(message);
			nameErrorView.setVisibility(View.VISIBLE);
		} else {
			nameErrorView.setVisibility(View.INVISIBLE);
		}
	}

	protected void saveProfile() {
		// The button stays disabled on success because the activity finishes; onSaveError enables
		// it again.
		finishButton.setEnabled(false);
		finishProgressBar.setVisibility(View.VISIBLE);

		// While a name error is shown, the form is not copied, so the profile keeps and saves its
		// previous values; a taken username is never sent.
		if (!nameErrorView.isShown()) {
			profile.username = usernameField.getText().toString();
			profile.firstName = firstNameField.getText().toString();
			profile.lastName = lastNameField.getText().toString();
		}

		// The cache gets the edits before the save result, so it keeps them even if the save
		// fails.
		AccountSession.getInstance().getProfileCache().update(profile);
		subscriptions.add(Async.fromCallable(new SaveProfileCallable(getActivity(), profile),
				Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> onProfileSaved(result), error -> onSaveError(error)));
	}

	private void onProfileSaved(Void result) {
		// Only a profile loaded without a username counts as newly created.
		if (isUsernameEmpty) {
			Analytics.track(Events.Onboarding.PROFILE_CREATED, new String[0]);
		}

		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	private void onSaveError(Throwable e) {
		finishButton.setEnabled(true);
		finishProgressBar.setVisibility(View.INVISIBLE);
		if (getActivity() != null) {
			ToastUtils.showShortResource(getActivity(), R.string.onboarding_finish_profile_failed);
		}
	}

	protected boolean hasNoUsername(Profile profile) {
		return StringUtils.isBlank(profile.username);
	}

	protected void bindProfile(Profile profile) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// A blank username is replaced by the account email's part before the "@".
			usernameField.setText(StringUtils.isBlank(profile.username) ? defaultUsername(activity) : profile.username);
			firstNameField.setText(profile.firstName);
			lastNameField.setText(profile.lastName);

			// The picture URL is drawn through a circle transform, with a transparent placeholder
			// while it loads.
			Glide.with(getActivity())
					.load(profile.profilePictureUrl)
					.placeholder(R.color.transparent)
					.transform(new BitmapTransformation[] { new CircleTransformation(activity) })
					.into(profilePhotoView);
		}
	}

	protected String defaultUsername(Context context) {
		AuthSession authSession = AndroidEyeApplication.getAuthSession();
		String email = null;
		try {
			email = authSession.getEmail();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return StringUtils.containsAny(email, new String[] { "@" }) ? email.substring(0, email.indexOf("@")) : "";
	}

	/**
	 * Errors and completion are ignored, leaving the current profile and fields as they were.
	 */
	private class ProfileLoadObserver implements Observer<Profile> {
		@Override
		public void onCompleted() {
		}

		@Override
		public void onError(Throwable e) {
		}

		@Override
		public void onNext(Profile result) {
			// saveProfile's own cache update comes back here with the edited profile; only a
			// loaded profile decides the flag.
			if (result != profile) {
				isUsernameEmpty = hasNoUsername(result);
			}
			profile = result;
			bindProfile(profile);
			// After the first emission, the form's state is saved on recreation.
			creatingProfile = false;
		}
	}

	private class UsernameTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void afterTextChanged(Editable s) {
			// Each change cancels the pending check, so only the text left after a 750 ms pause is
			// checked.
			handler.removeCallbacks(usernameCheckRunnable);
			try {
				UsernameValidator.validate(getActivity(), s.toString());
				if (!TextUtils.equals(s, profile.username)) {
					// Delay check until user has stopped typing for a moment
					handler.postDelayed(usernameCheckRunnable, 750);
				}

				// Passing validation clears the error; a later "taken" result may show it again.
				showNameError("");
			} catch (UsernameValidator.InvalidUserNameException e) {
				showNameError(e.getMessage());
			}
		}
	}

	private Runnable usernameCheckRunnable = new Runnable() {
		private void onAvailabilityResult(UsernameAvailabilityCheck.StatusResult result) {
			// isAdded guards against results that arrive after the fragment is detached; the error
			// is also skipped if the field now matches the saved username.
			if (isAdded() && !result.available
					&& !TextUtils.equals(usernameField.getText().toString(), profile.username)) {
				showNameError(getString(R.string.profile_edit_username_taken));
			}
		}

		private void onAvailabilityError(Throwable e) {
			// A failed check is only logged, so no error is shown and saving is not blocked.
			DebugLogger.logErrorWithThrowable(
					this, e, "Failed to check username availability");
		}

		@Override
		public void run() {
			String username = usernameField.getText().toString();
			// Username hasn't changed, do nothing
			if (profile != null && TextUtils.equals(username, profile.username)) {
				return;
			}

			subscriptions.add(Async.fromCallable(
					new UsernameAvailabilityCheck(getActivity(), username),
					Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(
						result -> onAvailabilityResult(result),
						error -> onAvailabilityError(error)));
		}
	};
}
