/*
 * Tests the profile editor against LocalCloud. It covers saving edited fields, uploading a
 * picture, and refusing a username another account holds, both on the screen and in a direct
 * server call. Each test starts with a cleared session, signs in and waits for the profile to
 * load. It then opens EditProfileFragment inside GenericFragmentActivity. Results are checked
 * against the server through ProfileRequest.getProfile and against the session's profile manager.
 */
package com.evvalor.androideye.cloud.user;

import static com.evvalor.androideye.cloud.LocalCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.apps.coachseye.free.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Runs under Robolectric, so the fragment's activity, views and menu can be built and clicked
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileFragmentTest {
    @Rule
    public LocalCloud cloud = new LocalCloud();

    /**
     * The account session outlives each test's application: start each test without one.
     */
    @Before
    public void clearSession() {
        AccountSession.getInstance().clearSession();
    }

    /**
     * Signs in and loads the profile, as the account screen does before the profile can be edited.
     */
    private void signInAndLoadProfile() {
        cloud.signIn();
        AccountSession.getInstance().refresh(RuntimeEnvironment.getApplication());
        waitFor(() -> AccountSession.getInstance().getProfileManager().getProfile() != null);
    }

    @Test
    public void savesTheEditedProfile() throws Exception {
        signInAndLoadProfile();
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), EditProfileFragment.class, true))
                .setup().get();
        EditText username = activity.findViewById(R.id.username);
        // The signed-in profile's username is demo. Waiting for it shows the form has been filled
        // from the loaded profile before any edit.
        waitFor(() -> "demo".equals(username.getText().toString()));

        // Interests are typed as "tennis, golf ,swimming" and saved as [tennis, golf, swimming],
        // so the text is split on commas and each piece trimmed.
        username.setText("dana_demo");
        ((EditText) activity.findViewById(R.id.bio)).setText("Coaches tennis on weekends.");
        ((EditText) activity.findViewById(R.id.interests)).setText("tennis, golf ,swimming");
        // The Save item is the fragment's only menu item, added without an id.
        shadowOf(activity).clickMenuItem(0);
        // The activity finishing marks the save as done.
        waitFor(activity::isFinishing);

        // The profile is fetched from the server under the new username, and the session's own
        // copy carries the new name too.
        Profile saved = ProfileRequest.getProfile("dana_demo");
        assertEquals("Coaches tennis on weekends.", saved.shortBio);
        assertEquals(Arrays.asList("tennis", "golf", "swimming"), saved.interests);
        assertEquals("dana_demo", AccountSession.getInstance().getProfileManager().getProfile().username);
    }

    /**
     * Native graphics mode lets Bitmap.compress write a real PNG file for the upload.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsANewPicture() throws Exception {
        signInAndLoadProfile();
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), EditProfileFragment.class, true))
                .setup().get();
        EditProfileFragment fragment = (EditProfileFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "CoachsEye_Image_ts-demo.png");
        // A 200 by 200 ARGB bitmap is written as a PNG in the files dir to act as the cropped
        // photo.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // What the crop launcher answers once a photo is taken and cropped.
        fragment.onActivityResult(1011, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload ends with a picture url on the session profile, and the server's profile must
        // then carry the same url.
        waitFor(() -> AccountSession.getInstance().getProfileManager().getProfile().profilePictureUrl != null);

        String url = AccountSession.getInstance().getProfileManager().getProfile().profilePictureUrl;
        assertEquals(url, ProfileRequest.getProfile("demo").profilePictureUrl);
    }

    @Test
    public void takenUsernameIsRefused() throws Exception {
        signInAndLoadProfile();
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), EditProfileFragment.class, true))
                .setup().get();
        EditText username = activity.findViewById(R.id.username);
        waitFor(() -> "demo".equals(username.getText().toString()));

        // kim is another account's username on the server.
        username.setText("kim");
        shadowOf(activity).clickMenuItem(0);
        // The availability label shows the taken message, and the server keeps the old username
        // demo.
        waitFor(() -> activity.findViewById(R.id.usernameAvailability).isShown());

        assertEquals(activity.getString(R.string.profile_create_username_taken),
                ((android.widget.TextView) activity.findViewById(R.id.usernameAvailability)).getText().toString());
        assertEquals("demo", ProfileRequest.getProfile("demo").username);
    }

    @Test
    public void serverAnswersATakenUsernameWithConflict() {
        signInAndLoadProfile();
        // Skips the screen and sends the taken username straight to the server. ProfileRequest
        // raises the refusal as ConflictException.
        Profile profile = AccountSession.getInstance().getProfileManager().getProfile();
        profile.username = "kim";
        assertThrows(ProfileRequest.ConflictException.class,
                () -> new ProfileRequest().updateProfile(AndroidEyeApplication.getAuthenticator(), profile));
    }
}
