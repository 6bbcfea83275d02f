/*
 * Wizard step where the user picks an optional logo and banner for a new Locker, then uploads both
 * and closes the wizard. Tapping either image container starts a crop activity with a fixed aspect
 * ratio and output size. The cropped file path comes back through onActivityResult, is stored in
 * selectedLogo or selectedBanner, and the previews are redrawn. The two paths survive recreation
 * through the saved-instance bundle. The skip/finish button logs analytics and uploads both images
 * onto the Locker passed in the fragment arguments.
 */
package com.evvalor.androideye.cloud.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.resource.bitmap.d;
import com.evvalor.androideye.analytics.AnalyticsEvent;
import com.evvalor.androideye.cloud.auth.CloudAuthenticator;
import com.evvalor.androideye.cloud.user.AccountManager;
import com.evvalor.androideye.images.LogoTransformation;
import com.evvalor.androideye.pickers.CropImageLauncherActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.utilities.analytics.Analytics;
import com.evvalor.utilities.BundleUtils;
import com.evvalor.utilities.StringUtils;
import com.evvalor.utilities.ViewFinder;

import rx.f.j;
import rx.h.a.a_2;

/**
 * Wizard screen which asks for a Locker logo and background image.
 */
public class LockerWizardImagesFragment extends LockerWizardFragment
{
   /**
    * Its label starts as skip and switches to finish once any image is chosen, but it runs
    * createLockerAndAdvance either way.
    */
   private TextView skipButton;
   private ImageView logoPreview;
   private ImageView bannerPreview;
   /**
    * Path of the cropped logo file, or null until one is picked or restored.
    */
   private String selectedLogo;
   private String selectedBanner;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View root = inflater.inflate(R.layout.locker_wizard_images, container, false);
      skipButton = (TextView) ViewFinder.find(root, R.id.skip_button);
      ViewFinder.onClick(skipButton, v -> createLockerAndAdvance());
      ViewFinder.onClick(root, R.id.lockerLogoContainer, v -> launchLogoCrop());
      ViewFinder.onClick(root, R.id.lockerBannerContainer, v -> launchBannerCrop());

      logoPreview = (ImageView) ViewFinder.find(root, R.id.lockerLogoPreview);
      bannerPreview = (ImageView) ViewFinder.find(root, R.id.lockerBannerPreview);

      // The paths are only restored on recreation; on first creation both stay null, so the
      // defaults are shown.
      if (savedInstanceState != null)
      {
         selectedLogo = savedInstanceState.getString("SELECTED_LOGO");
         selectedBanner = savedInstanceState.getString("SELECTED_BANNER");
      }

      updateImagePreviews();

      return root;
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      // These keys must match the ones read back in onCreateView, or a rotation loses the picked
      // images.
      outState.putString("SELECTED_LOGO", selectedLogo);
      outState.putString("SELECTED_BANNER", selectedBanner);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // A cancelled crop is ignored, so any earlier selection and preview stay as they were.
      if (resultCode == Activity.RESULT_OK)
      {
         switch (requestCode)
         {
            // 1011 and 1012 are the request codes used by launchLogoCrop and launchBannerCrop, so
            // each result is routed to the matching image slot.
            case 1011:
               saveSelectedImage("logoImage", data.getData().getPath());
               break;

            case 1012:
               saveSelectedImage("bannerImage", data.getData().getPath());
               break;
         }
         updateImagePreviews();
      }
   }

   @Override
   protected String getExitPoint()
   {
      return "From image screen";
   }

   /**
    * A null or empty path falls back to the bundled default drawable. Only the logo gets
    * LogoTransformation.
    */
   private void updateImagePreviews()
   {
      g_2.a(this)
            .a(!StringUtils.isNullOrEmpty(selectedLogo) ? selectedLogo : Integer.valueOf(R.drawable.default_team_logo))
            .c()
            .a(new d[]{new LogoTransformation(getActivity())})
            .a(logoPreview);

      g_2.a(this)
            .a(!StringUtils.isNullOrEmpty(selectedBanner) ? selectedBanner : Integer.valueOf(R.drawable.default_team_banner))
            .c()
            .a(bannerPreview);

      // The negated both-empty test is true when at least one path is set. For example, logo set
      // and banner null gives "both empty" false, so the label becomes finish. Nothing sets the
      // label back to skip.
      if (!(StringUtils.isNullOrEmpty(selectedLogo) && StringUtils.isNullOrEmpty(selectedBanner)))
      {
         ViewFinder.setText(skipButton, getString(R.string.finish));
      }
   }

   private void saveSelectedImage(String type, String file)
   {
      switch (type)
      {
         case "bannerImage":
            selectedBanner = file;
            Analytics.track(AnalyticsEvent.LOCKER_IMAGE_SELECTED, "Image", "Banner", "Source", getEntryPoint(),
                  "Account Type", AccountManager.getInstance().getAccountInfo().type);
            break;

         case "logoImage":
            selectedLogo = file;
            Analytics.track(AnalyticsEvent.LOCKER_IMAGE_SELECTED, "Image", "Logo", "Source", getEntryPoint(),
                  "Account Type", AccountManager.getInstance().getAccountInfo().type);
            break;
      }
   }

   private void launchLogoCrop()
   {
      // The fragment may already be detached when the click arrives, so the crop is only launched
      // while an activity exists.
      FragmentActivity activity = getActivity();

      if (activity != null)
      {
         // A square 1:1 crop scaled to 320x320 pixels.
         Bundle builderExtras = BundleUtils.bundleOf("aspectX", 1, "aspectY", 1, "outputX", 320, "outputY", 320);
         Intent cropIntent =
               CropImageLauncherActivity.newIntent(activity, Long.toString(System.currentTimeMillis()), builderExtras);
         startActivityForResult(cropIntent, 1011);
      }
   }

   private void launchBannerCrop()
   {
      FragmentActivity activity = getActivity();

      if (activity != null)
      {
         // The banner crop uses an 851:314 aspect ratio. The 2048x756 output keeps nearly the same
         // ratio (2048/756 ≈ 2.709 against 851/314 ≈ 2.710).
         Bundle builderExtras = BundleUtils.bundleOf("aspectX", 851, "aspectY", 314, "outputX", 2048, "outputY", 756);
         Intent cropIntent =
               CropImageLauncherActivity.newIntent(activity, Long.toString(System.currentTimeMillis()), builderExtras);
         startActivityForResult(cropIntent, 1012);
      }
   }

   private void createLockerAndAdvance()
   {
      Analytics.track(AnalyticsEvent.LOCKER_WIZARD_IMAGES_FINISHED, "Account Type",
            AccountManager.getInstance().getAccountInfo().type);

      if (TextUtils.equals(getEntryPoint(), "New Trial"))
      {
         Analytics.track(AnalyticsEvent.TRIAL_LOCKER_WIZARD_IMAGES_FINISHED, new String[0]);
      }

      Activity activity = getActivity();

      if (activity != null)
      {
         Authenticator authenticator = new CloudAuthenticator(activity.getApplicationContext());

         // Uploads the logo first, then the banner onto the updated locker; the wizard closes once both are done.
         subscriptions.a(a_2.a(() -> {
            // The banner upload is applied to the Locker returned by the logo upload, not to the
            // original argument. Either path may still be null if the user skipped that image.
            Locker withLogo = LockerApi.uploadImage(authenticator, getLockerArgument(), "logoImage", selectedLogo);
            return LockerApi.uploadImage(authenticator, withLogo, "bannerImage", selectedBanner);
         }, j.e()).a(rx.a.b.a.a())
            .a(saved -> {}, error -> Toast.makeText(activity.getApplicationContext(),
                  R.string.update_photo_failed, Toast.LENGTH_LONG).show(),
                  this::finishWizard));
      }
   }

   private Locker getLockerArgument()
   {
      // Reads the Locker stored under the shared extra key, with null as the default.
      return (Locker) BundleUtils.get(getArguments(), "com.evvalor.androideye.extra.LOCKER", (Parcelable) null);
   }
}
