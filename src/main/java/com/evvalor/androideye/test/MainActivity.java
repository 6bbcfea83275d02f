/*
 * Shows the access token passed from LoginActivity and offers a logout button. The button restarts
 * LoginActivity with CLEAR_CREDENTIALS set and closes this screen, so the login screen performs
 * the actual logout.
 */
package com.evvalor.androideye.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvalor.apps.coachseye.free.R;

public class MainActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_activity);

    findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        returnToLogin();
      }
    });

    Intent intent = getIntent();
    // Without the extra the value is null, and the TextView shows empty text.
    String credentials = intent.getStringExtra("com.auth0.ACCESS_TOKEN");
    TextView textView = (TextView) findViewById(R.id.credentials);
    textView.setText(credentials);
  }

  private void returnToLogin() {
    Intent intent = new Intent(this, LoginActivity.class);
    intent.putExtra("com.auth0.CLEAR_CREDENTIALS", true);
    startActivity(intent);
    finish();
  }
}
