/*
 * Handles the two buttons of the team interest form. A positive tap builds the Teams page URI,
 * with the trimmed e-mail and a "product" fragment, and opens it in a browser. Both buttons
 * dismiss the dialog.
 */
package com.evvalor.androideye.cloud.team;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.StringUtils;

/**
 * The buttons of the team interest form: "get access" opens the Teams page of the service with the
 * e-mail that was entered; "never mind" only closes the form.
 */
public class SignupButtonListener extends MaterialDialog.ButtonCallback {
    private final TeamSignupDialog form;

    public SignupButtonListener(TeamSignupDialog form) {
        this.form = form;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        String email = form.emailField.getText().toString().trim();
        Uri.Builder page = CoachsEyeServerInfo.getBaseUriBuilder().appendPath("teams");
        // An empty or whitespace-only e-mail leaves the email parameter out, so the page opens
        // without it.
        if (!StringUtils.isBlank(email)) {
            page.appendQueryParameter("email", email);
        }
        FragmentActivity activity = form.getActivity();
        // Without an attached activity no page opens, but the dialog is still dismissed below.
        if (activity != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, page.fragment("product").build()));
            } catch (ActivityNotFoundException e) {
                // With no app to view the URI, the failure is only logged and the form still
                // closes.
                DebugLogger.logErrorWithThrowable(SignupButtonListener.class, e, "No browser for %s", page);
            }
        }
        dialog.dismiss();
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        dialog.dismiss();
    }
}
