package com.evvalor.androideye.cloud.user;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.cloud.ImageUploader;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.transport.GetRequest;
import com.evvalor.cloudsdk.transport.HttpRequest;
import com.evvalor.cloudsdk.transport.JsonRequest;

import java.io.IOException;
import java.net.HttpURLConnection;

import lombok.SneakyThrows;

/**
 * Server communication for user profiles.
 *
 */
public class ProfileRequest {

    /**
     * Overwrite a profile in the cloud.
     *
     * @param profile the profile to write
     * @param authenticator to make the request with.
     * @throws NotAuthorizedException if the call is not authorized.
     * @throws AccountBasedAuthProvider.AccountResolutionException if the current credentials can't be resolved to an account.
     * @throws ConflictException if the username is already taken
     */
    @SneakyThrows
    public void updateProfile(Authenticator authenticator, Profile profile)
            throws AccountBasedAuthProvider.AccountResolutionException, ConflictException, NotAuthorizedException {
        // Sends the whole profile as JSON with PUT, replacing the stored profile.
        String url = CoachsEyeServerInfo.buildUrl(
                CoachsEyeServerInfo.EndpointType.USER);
        JsonRequest request = new JsonRequest(url, HttpRequest.HttpMethod.PUT);
        authenticator.authenticate(request);

        String userProfileJson = new ObjectMapper().writeValueAsString(profile);
        request.setBody(userProfileJson);
        request.execute();

        // 409 is checked before checkStatus so a taken username surfaces as ConflictException
        // instead of a generic status failure.
        if(request.getResponseCode() == HttpURLConnection.HTTP_CONFLICT){
            throw new ConflictException("Username taken");
        }

        request.checkStatus();
    }

    /**
     * Retrieve a profile from the cloud anonymously.
     *
     * @param username the username of the profile to retrieve
     * @return the profile associated with that username.
     */
    public static Profile getProfile(String username) throws UnexpectedStatusException {
        // No authenticator is applied; this lookup is anonymous.
        String url = CoachsEyeServerInfo.buildUrl(
                CoachsEyeServerInfo.EndpointType.USER, username);
        GetRequest request = new GetRequest(url);
        request.execute();

        return request.read(Profile.class);
    }

    /**
     * Gets whether a username is available or not.
     *
     * @param authenticator to make the request with.
     * @param username the username in question
     * @return a result with the username availability and an empty message.
     */
    public UsernameAvailabilityCheck.StatusResult checkUsernameAvailable(Authenticator authenticator, String username) {
        String url = CoachsEyeServerInfo.buildUrl(
                CoachsEyeServerInfo.EndpointType.USER,
                username);
        GetRequest request = new GetRequest(url);
        int responseCode;
        try {
            authenticator.authenticate(request);
            request.execute();
            responseCode = request.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            responseCode = -1;
        }

        // Only a 404 means available. Any other code, including success or the -1 used for an I/O
        // failure, reports the name as unavailable.
        boolean isAvailable = responseCode == HttpURLConnection.HTTP_NOT_FOUND;
        return new UsernameAvailabilityCheck.StatusResult(isAvailable, "");
    }

    /**
     * Set the profile image for this user.
     *
     * @param authenticator Used to authenticate the request to upload the image.
     * @param profile The profile.
     * @param imagePath The path to the image you want to upload.
     *
     * @return String Url of the uploaded image
     * @throws java.io.IOException if the upload fails for some reason.
     */
    public String uploadProfileImage(Authenticator authenticator, Profile profile, String imagePath) throws IOException{
        // The upload path is built from profile.techSmithId, so the profile must carry that id.
        String url = CoachsEyeServerInfo.buildUrl(
                CoachsEyeServerInfo.EndpointType.USER, profile.techSmithId, "profileimage");

        ImageUploader uploader = new ImageUploader();
        // Only the first URL of the upload result is returned.
        return uploader.upload(authenticator, url, imagePath).getFirstUrl();
    }

    /**
     * Extends IOException, so callers that handle I/O failures also receive it.
     */
    public static class ConflictException extends IOException {
        public ConflictException(String message) {
            super(message);
        }
    }
}
