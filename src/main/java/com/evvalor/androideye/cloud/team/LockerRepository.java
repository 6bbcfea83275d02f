/*
 * Runs the team endpoints as blocking HTTP calls on the calling thread. Each method builds a URL,
 * authenticates the request with the application authenticator (image upload takes one as an
 * argument), executes it and reads the JSON reply into Locker objects. Listing and creating also
 * read the change timestamp from the response, defaulting to -1 when it is absent.
 * createOrMergeLocker combines create and list, so a 409 conflict returns the existing team with
 * the same name. Failures surface as IOException.
 */
package com.evvalor.androideye.cloud.team;

import static com.evvalor.androideye.cloud.CoachsEyeServerInfo.EndpointType.ORGANIZATION;
import static com.evvalor.androideye.cloud.CoachsEyeServerInfo.EndpointType.TEAMS;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.OptionalChain;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.cloud.ImageUploader;
import com.evvalor.androideye.cloud.user.ChangeSet;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.transport.GetRequest;
import com.evvalor.cloudsdk.transport.HttpRequest.HttpMethod;
import com.evvalor.cloudsdk.transport.JacksonTypes;
import com.evvalor.cloudsdk.transport.JsonRequest;
import com.evvalor.utilities.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LockerRepository {

    public static List<Locker> getLockers(Context ctx) throws IOException {
        // Drops the timestamp and returns only the list.
        return fetchLockerList(ctx).getValue();
    }

    public static rx.schedulers.Timestamped<List<Locker>> fetchLockerList(Context ctx) throws IOException {
        GetRequest request = new GetRequest(
            CoachsEyeServerInfo.buildUrl(TEAMS));
        AndroidEyeApplication.getAuthenticator().authenticate(request);
        request.execute();

        // readTimestamp can return null, so -1 marks a missing timestamp.
        long timestamp = Optional.fromNullable(ChangeSet.readTimestamp(request)).or(-1L);
        List<Locker> results = request.read(JacksonTypes.collectionType(List.class, Locker.class));
        return new rx.schedulers.Timestamped<>(timestamp, results);
    }

    public static Locker getLocker(Context ctx, String lockerId) throws IOException {
        String url = CoachsEyeServerInfo.buildUrl(TEAMS, lockerId);
        GetRequest request = new GetRequest(url);
        AndroidEyeApplication.getAuthenticator().authenticate(request);
        request.execute();
        return request.read(Locker.class);
    }

    public static Locker createLocker(Context ctx, Locker locker)
        throws IOException {
        String url = CoachsEyeServerInfo.buildUrl(TEAMS);
        JsonRequest request
            = new JsonRequest(url,
            HttpMethod.POST);
        AndroidEyeApplication.getAuthenticator().authenticate(request);

        ObjectMapper jsonMapper = new ObjectMapper();
        // The whole locker is serialized with a fresh default ObjectMapper as the POST body.
        request.setBody(jsonMapper.writeValueAsString(locker));
        request.execute();

        long timestamp = OptionalChain.of(ChangeSet.readTimestamp(request))
            .orValue(-1L);
        // The parameter is replaced by the server's copy, so the timestamp has to be set on that
        // new object.
        locker = request.read(Locker.class);
        locker.lastSync = timestamp;
        return locker;
    }

    public static Locker updateLocker(Context ctx, Locker locker)
        throws IOException {
        // The id forms part of the URL, so a locker without one fails here with
        // NullPointerException before any request is sent.
        Preconditions.checkNotNull(locker.lockerId);
        String url = CoachsEyeServerInfo.buildUrl(TEAMS, locker.lockerId);
        JsonRequest request
            = new JsonRequest(url,
            HttpMethod.PATCH);
        AndroidEyeApplication.getAuthenticator().authenticate(request);

        ObjectMapper jsonMapper = new ObjectMapper();
        request.setBody(jsonMapper.writeValueAsString(locker));
        request.execute();
        // Unlike createLocker, no lastSync is set on the result.
        return request.read(Locker.class);
    }

    /**
     * This is a convenience the tries to create a team/locker and if that fails with
     * a conflict, the it assumes a team with that same name already exists and returns
     * it.
     */
    public static Locker createOrMergeLocker(Context ctx, Locker locker)
        throws IOException {
        try {
            return createLocker(ctx, locker);
        } catch (IOException e) {
            // Only a 409 conflict takes the merge path; every other failure is rethrown unchanged.
            if (UnexpectedStatusException.StatusCheck.hasStatus(e, 409)) {
                // Find the team on the server and return the existing team details.
                rx.schedulers.Timestamped<List<Locker>> lockers = fetchLockerList(ctx);
                // Takes the first team with the same name. If none matches, the original 409
                // exception is thrown again.
                Locker mergeLocker = OptionalChain.of(com.google.common.collect.FluentIterable.from(lockers.getValue())
                    .firstMatch(input -> isSameLocker(locker, input)))
                    .orThrow(e);
                // The merged locker's lastSync comes from the list response, because no create
                // response exists.
                mergeLocker.lastSync = lockers.getTimestampMillis();
                return mergeLocker;
            } else {
                throw e;
            }
        }
    }

    private static boolean isSameLocker(Locker a, Locker b) {
        // Matching is by exact name only.
        return TextUtils.equals(b.name, a.name);
    }

    public static Locker uploadLockerImage(
        Authenticator auth,
        Locker locker,
        String type,
        String imagePath)
        throws IOException {

        // A blank path skips the upload and returns the locker unchanged.
        if (!StringUtils.isBlank(imagePath)) {
            // The type string is also the last segment of the upload URL.
            String url = CoachsEyeServerInfo.buildUrl(TEAMS, locker.lockerId, type);
            ImageUploader imageUploader = new ImageUploader();
            ImageUploader.UploadResponse
                uploadResponse = imageUploader.upload(auth, url, imagePath);
            // The local file is deleted after the upload. If deletion fails, this throws even
            // though the upload succeeded, and the new URL is not applied.
            if (!new File(imagePath).delete()) {
                throw new IOException("Failed cleaning up logo image");
            }
            // Only logoImage and bannerImage update a field; any other type is uploaded but leaves
            // the locker unchanged.
            switch (type) {
                case "logoImage":
                    locker.logoImageUrl = uploadResponse.getFirstUrl();
                    break;
                case "bannerImage":
                    locker.bannerImageUrl = uploadResponse.getFirstUrl();
                    break;
            }
        }
        return locker;
    }

    public static Locker deleteLocker(Context ctx, Locker locker)
        throws IOException {
        String url = CoachsEyeServerInfo.buildUrl(TEAMS, locker.lockerId);
        JsonRequest request = new JsonRequest(url,
            HttpMethod.DELETE);
        AndroidEyeApplication.getAuthenticator().authenticate(request);
        request.execute();
        // No body is read, so checkStatus is what turns an error status into an exception.
        request.checkStatus();
        return locker;
    }

    public static Void removeTeamMember(Context ctx, String teamId, String memberId)
        throws IOException {
        String url = CoachsEyeServerInfo.buildUrl(TEAMS, teamId, "members", memberId);
        JsonRequest request = new JsonRequest(url, HttpMethod.DELETE);
        AndroidEyeApplication.getAuthenticator().authenticate(request);
        request.execute();
        request.checkStatus();

        // Returns null as Void; only an exception signals failure.
        return null;
    }

    public static Void removeOrganizationMember(Context ctx, String orgId, String memberId)
        throws IOException {
        // Same shape as removeTeamMember, but under the organization endpoint.
        String url = CoachsEyeServerInfo.buildUrl(ORGANIZATION, orgId, "members", memberId);
        JsonRequest request = new JsonRequest(url, HttpMethod.DELETE);
        AndroidEyeApplication.getAuthenticator().authenticate(request);
        request.execute();
        request.checkStatus();

        return null;
    }
}
