package com.evvalor.androideye.cloud.auth;

import android.accounts.Account;

import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.transport.Request;

/**
 * The account signed in to a session, as the requests made for it need it: each request gets
 * "Authorization: {token type} {token}".
 */
public class AuthAccount implements Authenticator {
    /**
     * The type of the app's accounts.
     */
    public static final String ACCOUNT_TYPE = "com.evvalor.androideye";

    protected final AuthSession session;

    public AuthAccount(AuthSession session) {
        this.session = session;
    }

    /**
     * The user's id on the cloud, or null when no one is signed in.
     */
    public String getUserId() {
        return session.getUserId();
    }

    @Override
    public void authenticate(Request request) throws NotAuthorizedException {
        String token = session.getToken();
        if (token == null) {
            throw new NotAuthorizedException();
        }
        request.addHeader("Authorization", session.getTokenType() + " " + token);
    }

    @Override
    public String getUsername() throws NotAuthorizedException {
        String username = session.getUsername();
        if (!session.isSignedIn() || username == null) {
            throw new NotAuthorizedException();
        }
        return username;
    }

    @Override
    public Account getAccount() throws NotAuthorizedException {
        String accountType = session.getAccountType();
        return new Account(getUsername(), accountType != null ? accountType : ACCOUNT_TYPE);
    }
}
