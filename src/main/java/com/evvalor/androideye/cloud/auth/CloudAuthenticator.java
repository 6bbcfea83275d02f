package com.evvalor.androideye.cloud.auth;

import android.accounts.Account;
import android.content.Context;

import com.evvalor.cloudsdk.NotAuthorizedException;

/**
 * Authenticates requests for whoever is signed in to the app when each request is made.
 */
public class CloudAuthenticator extends AuthAccount {

    public CloudAuthenticator(Context context) {
        super(new AuthSession(context));
    }

    /**
     * The signed-in user's account, or null when no one is signed in.
     */
    public Account getCurrentUser() {
        try {
            return getAccount();
        } catch (NotAuthorizedException e) {
            return null;
        }
    }
}
