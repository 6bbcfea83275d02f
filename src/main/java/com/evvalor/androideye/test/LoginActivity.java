/*
 * Entry screen for Auth0 sign-in through AndroidEyeApplication. On creation it first logs out if
 * the CLEAR_CREDENTIALS extra is true, and it goes straight to MainActivity when the user is
 * already logged in. Otherwise the login button starts sign-in, and on success the access token is
 * passed to MainActivity and this screen closes.
 */
package com.evvalor.androideye.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.auth0.android.Auth0Exception;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.provider.VoidCallback;
import com.auth0.android.result.Credentials;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DebugLogger;

public class LoginActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        login();
      }
    });

    // MainActivity sets this extra when its logout button is pressed, so coming back here ends the
    // session.
    boolean clearCredentials = getIntent().getBooleanExtra("com.auth0.CLEAR_CREDENTIALS", false);
    if (clearCredentials) {
      logout();
    }

    if (AndroidEyeApplication.getInstance().isLoggedIn()) {
      openMainActivity();
    }
  }

  private void login() {
    AndroidEyeApplication.getInstance().login(this, "com.evvalor.androideye", new AuthCallback() {
      @Override
      public void onFailure(AuthenticationException error) {
        DebugLogger.logErrorWithThrowable(LoginActivity.class, error, "Auth failed with exception");
        // The toast and the activity change must run on the main thread, so both callbacks post
        // their work with runOnUiThread instead of acting directly in the callback.
        runOnUiThread(() -> showError(error));
      }

      private void showError(AuthenticationException error) {
        Toast.makeText(LoginActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT)
             .show();
      }

      @Override
      public void onSuccess(Credentials result) {
        runOnUiThread(() -> startMain(result));
      }

      private void startMain(Credentials result) {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // The access token reaches MainActivity under this extra key, and MainActivity displays
        // it.
        intent.putExtra("com.auth0.ACCESS_TOKEN", result.getAccessToken());
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
      }
    });
  }

  private void logout() {
    AndroidEyeApplication.getInstance().logout(this, "com.evvalor.androideye", new VoidCallback() {
      @Override
      public void onFailure(Auth0Exception error) {
        // Called on error
        openMainActivity();
      }

      @Override
      public void onSuccess(Void payload) {
        // Called on success
      }
    });
  }

  private void openMainActivity() {
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }
}
