/*
 * Wraps one username lookup as a Callable so it can run off the main thread: call hands the
 * username and the app's authenticator to ProfileRequest and returns its StatusResult.
 */
package com.evvalor.androideye.cloud.user;

import android.content.Context;

import com.evvalor.androideye.AndroidEyeApplication;

import java.util.concurrent.Callable;

/**
 * Asks the server whether a profile username is still free.
 */
public class UsernameAvailabilityCheck implements Callable<UsernameAvailabilityCheck.StatusResult> {
    private final Context context;
    private final String username;

    public UsernameAvailabilityCheck(Context context, String username) {
        this.context = context;
        this.username = username;
    }

    @Override
    public StatusResult call() {
        return new ProfileRequest().checkUsernameAvailable(AndroidEyeApplication.getAuthenticator(), username);
    }

    /**
     * Whether the name is free, with a message to go with the answer.
     */
    public static class StatusResult {
        public final boolean available;
        public final String message;

        public StatusResult(boolean available, String message) {
            this.available = available;
            this.message = message;
        }
    }
}
