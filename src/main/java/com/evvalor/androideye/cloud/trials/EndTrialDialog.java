/*
 * Shows a non-cancelable dialog for an ended trial, whose only controls are a help button and a
 * buy button in the custom layout. The fragment listens to both buttons. Help opens a web link
 * with ACTION_VIEW, and buy opens the teams product page in AuthenticatedBrowser. The dialog falls
 * in with a window animation, and on tablets onResume widens it to 90% of the screen's shortest
 * side.
 */
package com.evvalor.androideye.cloud.trials;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.cloud.auth.AuthenticatedBrowser;
import com.evvalor.androideye.cloud.auth.links.WebLinks;
import com.evvalor.androideye.cloud.auth.SignupPage;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DeviceUtils;
import com.evvalor.utilities.ViewUtils2;

public class EndTrialDialog extends DialogFragment implements View.OnClickListener
{
    @Override public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Context themedContext = createThemedContext(R.style.Theme_CoachsEye_Dialog_Alert_AccentBlue);
        View dialogView = View.inflate(themedContext, R.layout.team_trial_end, null);

        // Both buttons share this fragment as listener; onClick tells them apart by view id.
        ViewUtils2.findChildView(dialogView, R.id.trial_help_button).setOnClickListener(this);
        ViewUtils2.findChildView(dialogView, R.id.trial_buy_button).setOnClickListener(this);

        // No positive or negative text is set, so the dialog has no action buttons of its own.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(dialogView, false)
                .cancelable(false)
                .build();
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.Theme_CoachsEye_FallInDialog_Animations);

        return dialog;
    }

    @Override public void onResume()
    {
        super.onResume();

        // On tablets, size the dialog to 90% of the screen's shortest side
        if (DeviceUtils.isTablet())
        {
            int screenShortestDimension;

            // From API 17, the real metrics include system decoration; older versions use getSize,
            // which may leave it out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                WindowManager manager = (WindowManager) getActivity()
                        .getSystemService(Activity.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                manager.getDefaultDisplay().getRealMetrics(metrics);
                screenShortestDimension = Math.min(metrics.widthPixels, metrics.heightPixels);
            }
            else
            {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                screenShortestDimension = Math.min(size.x, size.y);
            }

            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // The multiplication runs before the truncating division: a 1200x1920 screen has a
            // shortest side of 1200, which gives 1080 px.
            params.width = screenShortestDimension * 9 / 10;
            getDialog().getWindow().setAttributes(params);
        }
    }

    private Context createThemedContext(int theme)
    {
        return new ContextThemeWrapper(getActivity(), theme);
    }

    @Override public void onClick(View view)
    {
        if (view.getId() == R.id.trial_help_button)
        {
            Activity activity = getActivity();
            if (activity != null)
            {
                // The link is resolved on each click; when the fragment is detached, the null
                // check skips it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, WebLinks.getUri("androidteams")));
            }
        }
        else if (view.getId() == R.id.trial_buy_button)
        {
            FragmentActivity activity = getActivity();
            if (activity != null)
            {
                // For a base URI B, this gives B/teams#product; SignupPage.PRODUCT then adjusts
                // the builder before it is built.
                Uri.Builder buyCoachsEyeTeamsUri = CoachsEyeServerInfo.getBaseUriBuilder().appendPath("teams").fragment("product");
                AuthenticatedBrowser.open(activity, SignupPage.PRODUCT.applyTo(buyCoachsEyeTeamsUri).build());
            }
        }
    }
}
