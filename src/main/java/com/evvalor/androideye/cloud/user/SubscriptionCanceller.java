package com.evvalor.androideye.cloud.user;

import android.content.Context;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.transport.HttpRequest;
import com.evvalor.cloudsdk.transport.JsonRequest;

/**
 * Cancels the signed-in user's subscription (POST user/subscription/cancel), so that it is not
 * renewed; it stays until its expiration date.
 */
public class SubscriptionCanceller {
    private final Context context;

    public SubscriptionCanceller(Context context) {
        this.context = context;
    }

    /**
     * Cancels on the server, then refreshes the account so the screens show the change. Any status
     * but a 2xx is thrown as UnexpectedStatusException.
     *
     * @throws NotAuthorizedException when no one is signed in or the server refuses the sign-in
     */
    public Void cancel() throws NotAuthorizedException {
        JsonRequest request = new JsonRequest(
                CoachsEyeServerInfo.buildUrl(CoachsEyeServerInfo.EndpointType.USER, "subscription", "cancel"),
                HttpRequest.HttpMethod.POST);
        AndroidEyeApplication.getAuthenticator().authenticate(request);
        request.execute();
        request.checkStatus();
        AccountSession.getInstance().refresh(context);
        return null;
    }
}
