/*
 * Shows a prompt to register this device and handles its button. When an account is signed in, the
 * click launches the main app screen through MissionControl; otherwise it finds the hosting
 * activity and opens sign-in.
 */
package com.evvalor.androideye.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.auth.SignInActivity;
import com.evvalor.androideye.cloud.user.AccountInfo;
import com.evvalor.androideye.cloud.user.AccountSession;
import com.evvalor.apps.coachseye.free.R;

public class UnregisteredDeviceViewHolder extends BaseGalleryViewHolder {
    public UnregisteredDeviceViewHolder(View itemView) {
        super(itemView);
    }

    public void showUnregisteredState() {
        label.setText(R.string.notification_device_unregistered);
        actionButton.setText(R.string.account_register_device);
        actionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        AccountInfo user = AccountSession.getInstance().getAccountInfo();
        if (user != null) {
            MissionControl.launch(itemView.getContext(), true);
        } else {
            Activity activity = findActivity(v);
            if (activity != null) {
                Intent intent = new Intent(activity, SignInActivity.class);
                // Reorder-to-front brings an already running sign-in screen forward instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Unwraps the context chain one base context at a time until it finds an Activity, and returns
     * null once it reaches a context that is not a wrapper, in which case the click does nothing.
     */
    private Activity findActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
