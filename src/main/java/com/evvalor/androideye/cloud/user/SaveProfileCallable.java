/*
 * Saves a profile for the signed-in account when called, so it can run through an executor or Rx
 * fromCallable. call delegates to saveProfile, which sends the update and returns null as Void
 * requires. Account, conflict and authorization failures propagate to the caller.
 */
package com.evvalor.androideye.cloud.user;

import android.content.Context;

import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.cloudsdk.NotAuthorizedException;

import java.util.concurrent.Callable;

public class SaveProfileCallable implements Callable<Void> {

    private final Context context;
    private final Profile profile;

    public SaveProfileCallable(Context context, Profile profile) {
        this.context = context;
        this.profile = profile;
    }

    public Void saveProfile() throws AccountBasedAuthProvider.AccountResolutionException,
            ProfileRequest.ConflictException, NotAuthorizedException {
        // Any exception thrown here skips the return, so a null result means the update call
        // returned normally.
        new ProfileRequest().updateProfile(AndroidEyeApplication.getAuthAccount(), profile);

        return null;
    }

    @Override
    public Void call() throws AccountBasedAuthProvider.AccountResolutionException,
            ProfileRequest.ConflictException, NotAuthorizedException {
        return saveProfile();
    }
}
