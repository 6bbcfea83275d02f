/*
 * Stands in for the sign-in SDK (Auth0, com.auth0.android): web sign-in. In place of the service's
 * hosted sign-in page it shows a plain dialog asking for the user name (or e-mail) and password,
 * and signs in against the app's own cloud server: POST {domain}user/signin with
 * {"username", "password"}, answered by {"token", "tokenType", "techSmithId", "username", "email"}.
 */
package com.auth0.android.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.util.Base64;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.result.Credentials;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WebAuthProvider {
    /**
     * Tags of the dialog's fields.
     */
    public static final String USERNAME_TAG = "username";
    public static final String PASSWORD_TAG = "password";

    public static Builder login(Auth0 account) {
        return new Builder(account);
    }

    public static class Builder {
        private final Auth0 account;

        Builder(Auth0 account) {
            this.account = account;
        }

        /**
         * The scheme of the address the hosted page returns to; the dialog returns directly.
         */
        public Builder withScheme(String scheme) {
            // The scheme is dropped and the same builder is returned, unlike the SDK, which keeps
            // the scheme to build the callback address that its hosted page returns to.
            return this;
        }

        /**
         * Shows the sign-in dialog. Signing in reports the credentials, a wrong password or a
         * failed request reports the failure, and closing the dialog reports a canceled
         * AuthenticationException; each on a background thread.
         */
        public void start(Activity activity, AuthCallback callback) {
            LinearLayout fields = new LinearLayout(activity);
            fields.setOrientation(LinearLayout.VERTICAL);
            EditText username = new EditText(activity);
            username.setTag(USERNAME_TAG);
            // The app's ids named like the tags, so that the fields can be found by name.
            username.setId(activity.getResources().getIdentifier(USERNAME_TAG, "id", activity.getPackageName()));
            username.setHint("User name or e-mail");
            username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            EditText password = new EditText(activity);
            password.setTag(PASSWORD_TAG);
            password.setId(activity.getResources().getIdentifier(PASSWORD_TAG, "id", activity.getPackageName()));
            password.setHint("Password");
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            fields.addView(username);
            fields.addView(password);

            new AlertDialog.Builder(activity)
                    .setTitle("Sign in")
                    .setView(fields)
                    .setPositiveButton("Sign in", (dialog, which) -> signInInBackground(
                            username.getText().toString(), password.getText().toString(), callback))
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                    .setOnCancelListener(dialog -> new Thread(() ->
                            callback.onFailure(AuthenticationException.canceled())).start())
                    .show();
        }

        private void signInInBackground(String username, String password, AuthCallback callback) {
            new Thread(() -> {
                Credentials credentials;
                try {
                    credentials = signIn(username, password);
                } catch (AuthenticationException e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(credentials);
            }, "web-auth").start();
        }

        private Credentials signIn(String username, String password) {
            try {
                JSONObject body = new JSONObject();
                body.put("username", username);
                body.put("password", password);
                HttpURLConnection connection =
                        (HttpURLConnection) new URL(account.getDomainUrl() + "user/signin").openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw new AuthenticationException("invalid_grant", "Wrong username or password.");
                }
                if (status < 200 || status >= 300) {
                    throw new AuthenticationException("a0.invalid_response", "Sign-in failed with status " + status);
                }
                JSONObject reply;
                try (InputStream in = connection.getInputStream()) {
                    reply = new JSONObject(readText(in));
                } finally {
                    connection.disconnect();
                }
                JSONObject identity = new JSONObject();
                identity.put("sub", reply.optString("techSmithId"));
                identity.put("nickname", reply.optString("username"));
                identity.put("email", reply.optString("email"));
                // The ID token here has the header alg none and an empty signature part, unlike
                // one that the sign-in service issues, which is signed; only the three payload
                // claims built just above reach the app.
                return new Credentials(unsignedJwt(identity), reply.getString("token"),
                        reply.optString("tokenType", "Bearer"));
            } catch (IOException | JSONException e) {
                throw new AuthenticationException("Failed to reach the sign-in server", e);
            }
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static String unsignedJwt(JSONObject payload) {
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        String header = Base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8), flags);
        String body = Base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8), flags);
        return header + "." + body + ".";
    }
}
