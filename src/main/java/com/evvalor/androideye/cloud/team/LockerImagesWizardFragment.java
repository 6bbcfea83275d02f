/*
 * Wizard step for picking a locker logo and banner: each card launches a crop activity, and the
 * returned file path is kept, shown as a preview and logged. Once either image is set, the skip
 * button turns into a finish button. Pressing it uploads the logo and then the banner to the
 * locker passed in the arguments on an IO thread. Only a completed upload calls finishWizard, so
 * the base class reports an exit for any other way out. The selected paths survive recreation
 * through the saved instance state.
 */
package com.evvalor.androideye.cloud.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.androideye.pickers.CropImageLauncherActivity;
import com.evvalor.androideye.transform.CircleTransformation;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.ViewUtils2;
import com.evvalor.utilities.analytics.Analytics;

import java.io.IOException;

public class LockerImagesWizardFragment extends BaseLockerWizardFragment {
    private TextView skipButton;
    private ImageView logoPreview;
    private ImageView bannerPreview;

    private static final String SELECTED_LOGO = "SELECTED_LOGO";
    private static final String SELECTED_BANNER = "SELECTED_BANNER";
    /**
     * Request codes that route crop results in onActivityResult: 1011 is the logo and 1012 the
     * banner.
     */
    private static final int REQUEST_CROP_LOGO = 1011;
    private static final int REQUEST_CROP_BANNER = 1012;

    /**
     * Local file paths from the crop results, null until an image is picked.
     */
    private String selectedLogo;
    private String selectedBanner;

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.locker_wizard_images, container, false);

        // Find and setup views
        skipButton = (TextView) ViewUtils2.findChildView(view, R.id.skip_button);

        ViewUtils2.setOnClickListener(skipButton, this::onSkipClick);
        ViewUtils2.setChildOnClickListener(view, R.id.lockerLogoContainer, this::onLogoClick);
        ViewUtils2.setChildOnClickListener(view, R.id.lockerBannerContainer, this::onBannerClick);

        logoPreview = (ImageView) ViewUtils2.findChildView(view, R.id.lockerLogoPreview);
        bannerPreview = (ImageView) ViewUtils2.findChildView(view, R.id.lockerBannerPreview);

        // Restored here, before refreshPreviews, so a rotated screen shows the images already
        // picked.
        if (savedInstanceState != null) {
            selectedLogo = savedInstanceState.getString(SELECTED_LOGO);
            selectedBanner = savedInstanceState.getString(SELECTED_BANNER);
        }
        refreshPreviews();
        return view;
    }

    private void onSkipClick(final View view) {
        submitImages();
    }

    private void onLogoClick(final View view) {
        launchLogoCrop();
    }

    private void onBannerClick(final View view) {
        launchBannerCrop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SELECTED_LOGO, selectedLogo);
        outState.putString(SELECTED_BANNER, selectedBanner);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled crop changes nothing; an unknown request code with RESULT_OK only refreshes
        // the previews.
        if (resultCode == Activity.RESULT_OK) {
            // set selected images

            switch (requestCode) {
                case REQUEST_CROP_LOGO:
                    // The crop activity returns a Uri and only its path is kept, which is what
                    // Glide later loads and what is uploaded.
                    setImage("logoImage", data.getData().getPath());
                    break;
                case REQUEST_CROP_BANNER:
                    setImage("bannerImage", data.getData().getPath());
                    break;
            }

            refreshPreviews();
        }
    }

    private void refreshPreviews() {
        // A blank path falls back to the default drawable, so the previews always show something;
        // the logo is also clipped to a circle.
        Glide.with(getActivity())
                .load(!StringUtils.isBlank(selectedLogo) ? selectedLogo : R.drawable.default_team_logo)
                .centerCrop()
                .transform(new CircleTransformation(getActivity()))
                .into(logoPreview);

        Glide.with(getActivity())
                .load(!StringUtils.isBlank(selectedBanner) ? selectedBanner : R.drawable.default_team_banner)
                .centerCrop()
                .into(bannerPreview);

        // The label only changes one way here: once an image is picked the button reads finish,
        // and it is reset only when the view is inflated again.
        if (!StringUtils.isBlank(selectedLogo) || !StringUtils.isBlank(selectedBanner)) {
            ViewUtils2.setText(skipButton, getString(R.string.finish));
        }
    }

    private void setImage(final String imageType, final String newImagePath) {
        // The image type string picks both the field and the Image label of the event; any other
        // type leaves both fields alone and logs nothing.
        if ("logoImage".equals(imageType)) {
            selectedLogo = newImagePath;
            Analytics.track(Events.LockerWizard.IMAGE_ADDED,
                    "Image", "Logo",
                    "Source", getEntryPoint(),
                    "Account Type", AccountSession.getInstance().getAccountInfo().type);
        } else if ("bannerImage".equals(imageType)) {
            selectedBanner = newImagePath;
            Analytics.track(Events.LockerWizard.IMAGE_ADDED,
                    "Image", "Banner",
                    "Source", getEntryPoint(),
                    "Account Type", AccountSession.getInstance().getAccountInfo().type);
        }
    }

    private void launchLogoCrop() {
        final FragmentActivity activity = getActivity();
        if (null != activity) {
            // Square 1:1 crop written out at 320 by 320 pixels.
            Bundle extras = BundleUtils.bundleOf(
                    "aspectX", 1,
                    "aspectY", 1,
                    "outputX", 320,
                    "outputY", 320);
            // The current time in milliseconds gives each launch a distinct string argument.
            Intent cropIntent = CropImageLauncherActivity.createIntent(
                    activity,
                    Long.toString(System.currentTimeMillis()),
                    extras);
            startActivityForResult(cropIntent, REQUEST_CROP_LOGO);
        }
    }

    private void launchBannerCrop() {
        final FragmentActivity activity = getActivity();
        if (null != activity) {
            // 851:314 aspect at 2048 by 756 pixels: 2048 × 314 / 851 ≈ 755.7, rounded to 756, so
            // the output keeps the crop's aspect.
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
    }

    private void submitImages() {
        // Logged whether or not the upload later succeeds.
        Analytics.track(Events.LockerWizard.IMAGES_DONE, "Account Type", AccountSession.getInstance().getAccountInfo().type);
        if (getActivity() != null) {
            // The authenticator is fetched on the main thread and captured by the callable that
            // runs on the IO scheduler. The subscription goes into the base set, so onDestroy's
            // clear() drops its callbacks.
            Authenticator authenticator = AndroidEyeApplication.getAuthenticator();
            // The wizard finishes only on completion. An error goes to onSaveError, and the step
            // stays open and shows the error message.
            subscriptions.add(
                    rx.util.async.Async.fromCallable(
                            () -> uploadLockerImages(authenticator),
                            rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(
                                    locker -> onSaveSuccess(locker),
                                    e -> {
                                        onSaveError(e);
                                        // The error can arrive after the fragment is detached, so
                                        // the toast needs a live activity.
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), R.string.update_photo_failed,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    },
                                    () -> finishWizard()));
        }
    }

    private Locker uploadLockerImages(final Authenticator authenticator)
            throws IOException {
        // Uploads run in order: the banner upload gets the locker returned by the logo upload, and
        // an IOException from either ends the chain and reaches the error callback.
        Locker locker = getLockerArgument();
        locker = LockerRepository.uploadLockerImage(
                authenticator, locker, "logoImage", selectedLogo);
        locker = LockerRepository.uploadLockerImage(
                authenticator, locker, "bannerImage", selectedBanner);
        return locker;
    }

    private Locker getLockerArgument() {
        // Null when the arguments hold no locker under this key.
        return (Locker) BundleUtils.get(getArguments(), "com.evvalor.androideye.extra.LOCKER", (Parcelable) null);
    }

    private static void onSaveSuccess(final Locker locker) {
        // no op
    }

    private static void onSaveError(final Throwable throwable) {
        // no op
    }

    @Override
    protected String getExitPoint() {
        // Label the base class sends with the exit event when this screen is destroyed before
        // finishing.
        return "From image screen";
    }
}
