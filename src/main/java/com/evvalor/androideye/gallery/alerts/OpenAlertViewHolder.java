/*
 * Shows push alerts. The title is the alert text, the subtitle is the formatted delivery time, the
 * thumbnail is the app icon, and a "view" button appears only for open and openURL types.
 * getOpenAlert casts the bound alert to PushAlert, so the adapter must route only PushAlert
 * instances here. After the base viewed-state handling, a click on an open alert goes to an in-app
 * screen chosen by intentAction. A click on an openURL alert starts an intent built from the
 * alert's intentAction and intentData.
 */
package com.evvalor.androideye.gallery.alerts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evvalor.androideye.analytics.Events;
import com.evvalor.androideye.data.Alert;
import com.evvalor.androideye.data.PushAlert;
import com.evvalor.androideye.drawer.DrawerActivity;
import com.evvalor.androideye.footage.RecordingLauncherActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.DateFormatter;
import com.evvalor.utilities.analytics.Analytics;

public class OpenAlertViewHolder extends AlertViewHolder {

  public OpenAlertViewHolder(View view) {
    super(view);
  }

  @Override
  public Alert getAlert() {
    return getOpenAlert();
  }

  public PushAlert getOpenAlert() {
    // The cast throws ClassCastException if the bound alert is not a PushAlert.
    return (PushAlert) super.getAlert();
  }

  @Override
  public void setAlert(Alert alert) {
    super.setAlert(alert);
    setTextOrHide(title, getOpenAlert().alertText);
    setTextOrHide(subtitle, DateFormatter.formatDate(getContext(), getOpenAlert().deliveryTime));
    boolean showActionButton = getOpenAlert().alertType == Alert.Type.open ||
                               getOpenAlert().alertType == Alert.Type.openURL;
    // Passing null hides the button, so other alert types show no action.
    setTextOrHide(actionButton, showActionButton ? getContext().getString(R.string.view) : null);
    thumbnail.setImageResource(R.drawable.app_icon);
  }

  @Override
  public void onActionClick(View view) {
    super.onActionClick(view);

    switch (getOpenAlert().alertType) {
      case open:
        openTargetScreen();
        break;
      case openURL:
        // The action and data come straight from the alert. If no activity matches them, Android's
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(getOpenAlert().intentAction);
        intent.setData(Uri.parse(getOpenAlert().intentData));
        getContext().startActivity(intent);
      default:
        // Nothing to do
    }


  }

  /**
   * Three intentAction values are known: gallery opens the device videos tab, resources opens the
   * account start tab, and recorder starts the recording launcher. Each one tracks ALERT_OPENED
   * with the alert text as the identifier, and any other value is only logged.
   */
  public void openTargetScreen() {
    if ("gallery".equals(getOpenAlert().intentAction)) {
      getContext().startActivity(DrawerActivity.createTabIntent(getContext(),
                                                  getContext().getString(R.string.myvideos_device_tab)));
      Analytics.track(Events.ALERT_OPENED, "Alert Identifier", getOpenAlert().alertText);
    } else if ("resources".equals(getOpenAlert().intentAction)) {
      getContext().startActivity(DrawerActivity.createStartTabIntent(getContext(), "com.evvalor.androideye.startTab.account"));
      Analytics.track(Events.ALERT_OPENED, "Alert Identifier", getOpenAlert().alertText);
    } else if ("recorder".equals(getOpenAlert().intentAction)) {
      RecordingLauncherActivity.start(getContext());
      Analytics.track(Events.ALERT_OPENED, "Alert Identifier", getOpenAlert().alertText);
    } else {
      DebugLogger.logDebug(this, "Received 'open' alert with unknown intent action: %s", getOpenAlert().intentAction);
    }
  }
}
