/*
 * Asks the cloud for a one-time web sign-in token and returns it. call() builds, authenticates and
 * runs the request on the calling thread. Any request failure propagates as the thrown exception.
 */
package com.evvalor.androideye.cloud.auth;

import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.transport.HttpRequest;
import com.evvalor.cloudsdk.transport.JsonRequest;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.concurrent.Callable;

/**
 * Fetches a single-use token that signs the user in to the cloud's web pages
 * (POST user/signintoken → {"token"}).
 */
public class SignInTokenFetcher implements Callable<SignInTokenFetcher.Result> {
    private final Authenticator authenticator;

    public SignInTokenFetcher(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public Result call() throws Exception {
        JsonRequest request = new JsonRequest(
                CoachsEyeServerInfo.buildUrl(CoachsEyeServerInfo.EndpointType.USER, "signintoken"),
                HttpRequest.HttpMethod.POST);
        // The authenticator adds credentials to the request, so it must run before execute().
        authenticator.authenticate(request);
        request.execute();
        return request.read(Result.class);
    }

    /**
     * Unknown fields in the response are ignored, so only token is read; it stays null when the
     * response lacks it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result {
        public String token;
    }
}
