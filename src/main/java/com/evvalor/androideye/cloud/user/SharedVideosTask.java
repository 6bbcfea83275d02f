/*
 * Fetches a list of shared videos for the signed-in account and passes the request options bundle
 * through unchanged. An owner ID set before the task runs narrows the request to that owner.
 * Without one, the request without an owner is sent.
 */
package com.evvalor.androideye.cloud.user;

import android.content.Context;
import android.os.Bundle;

import com.google.common.base.Strings;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.presentation.VideoListResult;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.utilities.task.BackgroundTask;

/**
 * Allows us to launch SharedVideos request as a background task.
 */
public class SharedVideosTask extends BackgroundTask<Void, Void, VideoListResult> {
    private final Context context;
    private final Bundle requestOptions;
    /**
     * Optional and mutable; setOwnerId must be called before compute runs for the owner to be
     * used.
     */
    private String ownerId;

    public SharedVideosTask(Context context, Bundle requestOptions) {
        this.context = context;
        this.requestOptions = requestOptions;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    protected VideoListResult compute(Void... params)
            throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException {
        SharedVideosRequest request = new SharedVideosRequest();
        // A null or empty owner ID falls back to the request without an owner.
        if (Strings.isNullOrEmpty(ownerId)) {
            return request.fetchSharedVideos(AndroidEyeApplication.getAuthAccount(), requestOptions);
        }
        return request.fetchSharedVideos(AndroidEyeApplication.getAuthAccount(), ownerId, requestOptions);
    }
}
