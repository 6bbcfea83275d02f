package com.evvalor.androideye.cloud.user;

import android.content.Context;

import com.evvalor.androideye.AndroidEyeApplication;

import java.io.IOException;
import java.util.concurrent.Callable;

public class FetchProfileCallable implements Callable<String> {

    private final Context context;
    private final Profile profile;
    private final String imagePath;

    public FetchProfileCallable(Context context, Profile profile, String imagePath) {
        this.context = context;
        this.profile = profile;
        this.imagePath = imagePath;
    }

    public String sendProfileRequest() throws IOException {
        // Uploads the profile image at the given path and returns the request's string result.
        // An IOException propagates to the caller of call().
        return new ProfileRequest().uploadProfileImage(AndroidEyeApplication.getAuthAccount(), profile,
                imagePath);
    }

    @Override
    public String call() throws IOException {
        return sendProfileRequest();
    }
}
