/*
 * Builds a non-cancelable signup form dialog whose email field is prefilled with the signed-in
 * account name and which falls in with a window animation. onCreateDialog inflates the form under
 * a themed context, reads the account through CloudAuthenticator, and passes this fragment to a
 * SignupButtonListener for both buttons. On tablets, onResume widens the already-shown dialog to
 * 90% of the screen's shortest side. The subscriptions container is cleared in onDestroy.
 */
package com.evvalor.androideye.cloud.team;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvalor.androideye.cloud.auth.CloudAuthenticator;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.utilities.DeviceUtils;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.ViewUtils2;

import rx.subscriptions.CompositeSubscription;

public class TeamSignupDialog extends DialogFragment
{
    /**
     * Set in onCreateDialog; when no account can be read it keeps whatever text the layout gives
     * it.
     */
    EditText emailField;

    /**
     * Cleared in onDestroy, so any subscription added to it ends with the fragment.
     */
    final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Only the inflated form uses the blue-accent alert theme; the MaterialDialog itself is
        // built from the plain activity.
        Context themedContext = createThemedContext(R.style.Theme_CoachsEye_Dialog_Alert_AccentBlue);
        View dialogView = View.inflate(themedContext, R.layout.team_interest_form,
                null);

        emailField = ViewUtils2.findChildView(dialogView, R.id.notifyEmail);
        try
        {
            CloudAuthenticator auth = new CloudAuthenticator(getActivity()
                .getApplicationContext());
            // append keeps any text already in the field and leaves the cursor after the name; if
            // NotAuthorizedException is thrown, the field stays as inflated and only a debug line
            // is logged.
            emailField.append(auth.getAccount().name);
        }
        catch (NotAuthorizedException nae)
        {
            DebugLogger.logDebug(TeamSignupDialog.class,
                "No one was signed in for defaulting the notify email");
        }

        // With cancelable(false), back presses and outside touches do not close the dialog, so the
        // user has to answer with one of the two buttons.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .customView(dialogView, false)
                    .positiveText(R.string.get_access)
                    .negativeText(R.string.nevermind)
                    .callback(new SignupButtonListener(this))
                    .cancelable(false)
                    .build();
        // The animation is set on the built dialog's window before it is returned, so it also
        // applies the first time the dialog is shown.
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

            // From API 17, getRealMetrics reports the full display, including system decoration;
            // older versions fall back to getSize, which may leave areas such as the navigation
            // bar out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                WindowManager manager = (WindowManager) getActivity()
                        .getSystemService(Context.WINDOW_SERVICE);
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
            // The multiplication comes before the integer division, which truncates: for a
            // 1600x2560 screen the shortest side is 1600, and 1600 * 9 / 10 gives 1440 px.
            params.width = screenShortestDimension * 9 / 10;
            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        subscriptions.clear();
    }

    private Context createThemedContext(int theme)
    {
        return new ContextThemeWrapper(getActivity(), theme);
    }
}
