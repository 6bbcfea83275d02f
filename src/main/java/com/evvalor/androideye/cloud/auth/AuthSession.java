package com.evvalor.androideye.cloud.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.auth0.android.result.Credentials;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The app's sign-in: who is signed in to the cloud and the token their requests carry. It is
 * kept in the app's preferences, so every instance sees the same sign-in and it outlives the
 * process.
 */
public class AuthSession {
    private static final String PREFERENCES = "com.evvalor.androideye.cloud.auth.AuthSession";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOKEN_TYPE = "tokenType";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_ACCOUNT_TYPE = "accountType";

    private final SharedPreferences preferences;

    public AuthSession(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isSignedIn() {
        return getToken() != null;
    }

    /**
     * The access token, or null when no one is signed in.
     */
    public String getToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    /**
     * The kind of token, "Bearer" unless the sign-in said otherwise.
     */
    public String getTokenType() {
        return preferences.getString(KEY_TOKEN_TYPE, "Bearer");
    }

    /**
     * The signed-in user's id on the cloud (their TechSmith id), or null.
     */
    public String getUserId() {
        return preferences.getString(KEY_USER_ID, null);
    }

    /**
     * The name the user signed in with, or null.
     */
    public String getUsername() {
        return preferences.getString(KEY_USERNAME, null);
    }

    /**
     * The account type under which the sign-in was made, or null.
     */
    public String getAccountType() {
        return preferences.getString(KEY_ACCOUNT_TYPE, null);
    }

    /**
     * The signed-in user's e-mail address; null when the sign-in gave none.
     *
     * @throws NotAuthorizedException when no one is signed in
     */
    public String getEmail() throws NotAuthorizedException {
        if (!isSignedIn()) {
            throw new NotAuthorizedException();
        }
        return preferences.getString(KEY_EMAIL, null);
    }

    /**
     * Keeps a sign-in: the access token, and the user named by the id token's payload ("sub",
     * "nickname", "email").
     */
    public void save(Credentials credentials, String accountType) throws IOException {
        JsonNode identity = readIdToken(credentials.getIdToken());
        preferences.edit()
                .putString(KEY_TOKEN, credentials.getAccessToken())
                .putString(KEY_TOKEN_TYPE, credentials.getType() != null ? credentials.getType() : "Bearer")
                .putString(KEY_USER_ID, textOrNull(identity, "sub"))
                .putString(KEY_USERNAME, textOrNull(identity, "nickname"))
                .putString(KEY_EMAIL, textOrNull(identity, "email"))
                .putString(KEY_ACCOUNT_TYPE, accountType)
                .commit();
    }

    /**
     * Forgets the sign-in.
     */
    public void clear() {
        preferences.edit().clear().commit();
    }

    private static JsonNode readIdToken(String idToken) throws IOException {
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length < 2) {
            throw new IOException("The sign-in gave no id token");
        }
        byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return new ObjectMapper().readTree(new String(payload, StandardCharsets.UTF_8));
    }

    private static String textOrNull(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() || value.asText().isEmpty() ? null : value.asText();
    }
}
