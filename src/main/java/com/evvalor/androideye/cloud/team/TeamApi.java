/*
 * Calls the team locker endpoints, which hold the videos shared with a team: list, id set,
 * changes, add, update, fetch, remove and record a view. Each method first throws
 * NotAuthorizedException for a null authenticator, then builds a URL under the team's locker path,
 * authenticates, executes and reads the JSON reply into TeamVideoItem objects or plain
 * collections. The list and change calls also return the response's change timestamp. A deprecated
 * path resolves a share URL by reading the team and media ids out of the web page before fetching
 * the item.
 */
package com.evvalor.androideye.cloud.team;

import static com.evvalor.androideye.cloud.CoachsEyeServerInfo.EndpointType.TEAMS;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.cloud.presentation.VideoItem;
import com.evvalor.androideye.cloud.presentation.VideoListResult;
import com.evvalor.androideye.cloud.user.ChangeSet;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.transport.GetRequest;
import com.evvalor.cloudsdk.transport.HttpRequest.HttpMethod;
import com.evvalor.cloudsdk.transport.JacksonTypes;
import com.evvalor.cloudsdk.transport.JsonRequest;

import org.jsoup.Jsoup;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TeamApi {

    public static VideoListResult fetchTeamVideos(
        @Nullable Authenticator auth,
        String lockerId,
        @Nullable Bundle params)
    throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException {
        // Checked before any network access, so a missing authenticator never sends a request.
        requireAuthenticated(auth);
        String url = CoachsEyeServerInfo.buildUrl(TEAMS, lockerId, "locker");
        GetRequest request = new GetRequest(url);
        if (params != null) {
            // Each bundle entry becomes a query parameter, using the value's toString.
            for (String key : params.keySet()) {
                Object value = params.get(key);
                request.addParam(key, value.toString());
            }
        }
        auth.authenticate(request);
        request.execute();

        VideoListResult result = new VideoListResult();
        // The change timestamp from the response is kept with the items, so the caller has it for
        // the next sync.
        result.timestamp = ChangeSet.readTimestamp(request);
        result.items = request.read(JacksonTypes.collectionType(
            List.class, TeamVideoItem.class));
        return result;
    }

    public static Set<String> fetchTeamVideoIds(@Nullable Authenticator auth, String lockerId)
        throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException {
        requireAuthenticated(auth);
        String url = CoachsEyeServerInfo.buildUrl(TEAMS, lockerId, "locker", "id_list");

        GetRequest request = new GetRequest(url);
        auth.authenticate(request);
        request.execute();

        // Read into a HashSet, so duplicate ids collapse into one.
        return request.read(JacksonTypes.collectionType(HashSet.class, String.class));
    }

    public static ChangeSet fetchTeamChanges(
        @Nullable Authenticator auth,
        @Nullable Bundle parameters,
        String lockerId)
        throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException {
        requireAuthenticated(auth);

        String url = CoachsEyeServerInfo.buildUrl(TEAMS, lockerId, "locker", "changes");
        GetRequest request = new GetRequest(url);
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                // String.valueOf turns a null bundle value into the text "null" instead of
                // throwing.
                request.addParam(key, String.valueOf(parameters.get(key)));
            }
        }
        auth.authenticate(request);
        request.execute();

        return new ChangeSet(
            ChangeSet.readTimestamp(request),
            request.read(JacksonTypes.mapType(String.class, TeamVideoItem.class)));
    }

    public static TeamVideoItem addTeamVideo(
        @Nullable Authenticator auth,
        String lockerId,
        String mediaId)
        throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException, IOException {

        requireAuthenticated(auth);

        String url = CoachsEyeServerInfo.buildUrl(TEAMS, lockerId, "locker");

        JsonRequest request = new JsonRequest(url, HttpMethod.POST);
        auth.authenticate(request);

        ObjectMapper jsonMapper = new ObjectMapper();
        ObjectNode payload = jsonMapper.createObjectNode();
        // The body is a JSON object with a single field, for example {"mediaId":"m1"}.
        payload.put("mediaId", mediaId);
        request.setBody(jsonMapper.writeValueAsString(payload));

        request.execute();
        return request.read(TeamVideoItem.class, 409);
    }

    public static TeamVideoItem updateTeamVideo(
        @Nullable Authenticator auth,
        String lockerId,
        String mediaId,
        String videoItemJson)
        throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException {
        requireAuthenticated(auth);

        String url = CoachsEyeServerInfo.buildUrl(TEAMS, lockerId, "locker", mediaId);

        JsonRequest request = new JsonRequest(url, HttpMethod.PATCH);
        // The caller's JSON is sent as given, so it carries only the fields the caller wants
        // patched.
        request.setBody(videoItemJson);
        auth.authenticate(request);
        request.execute();
        return request.read(TeamVideoItem.class);
    }

    public static TeamVideoItem fetchTeamVideo(
        @Nullable Authenticator auth,
        String lockerId,
        String mediaId)
        throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException {
        requireAuthenticated(auth);
        String url = CoachsEyeServerInfo.buildUrl(TEAMS, lockerId, "locker", mediaId);
        GetRequest request = new GetRequest(url);
        auth.authenticate(request);
        request.execute();
        return request.read(TeamVideoItem.class);
    }

    /**
     * @deprecated Reads the team and media ids out of the text of the shared page.
     */
    @Deprecated
    public static TeamVideoItem fetchTeamVideoByShareUrl(@Nullable Authenticator auth,
        String teamVideoUrl) throws IOException {

        requireAuthenticated(auth);

        // Fetches the public share page with Jsoup and keeps only its visible text, which is then
        // searched for the ids.
        String pageText = Jsoup.connect(CoachsEyeServerInfo.getWebUri("t", teamVideoUrl).toString()).get().text();

        String teamId = extractJsonValue(pageText, "TeamId");
        String mediaId = extractJsonValue(pageText, "MediaId");

        String url = CoachsEyeServerInfo.buildUrl(TEAMS, teamId, "locker", mediaId);
        GetRequest request = new GetRequest(url);
        auth.authenticate(request);
        request.execute();

        return request.read(TeamVideoItem.class);
    }

    /**
     * @deprecated Returns the quoted value that follows {@code "name":} in the given text.
     */
    @Deprecated
    public static String extractJsonValue(String pageText, String name) {
        // Searches for the quoted name followed by a colon, for example "TeamId":.
        String substring = "\"" + name + "\":";

        int valueIndexStart = pageText.indexOf(substring);
        // Only a match after the first character counts; otherwise this returns null.
        if (valueIndexStart > 0) {
            // Moves to the opening quote after the colon and then one past it. For example, in x
            // "TeamId": "abc" the value starts at a and the next quote ends it, giving abc.
            valueIndexStart = pageText.indexOf("\"", valueIndexStart + substring.length()) + 1;
            int valueIndexEnd = pageText.indexOf("\"", valueIndexStart);
            return pageText.substring(valueIndexStart, valueIndexEnd);
        }
        return null;
    }

    /**
     * The ids of the videos to take out of the locker are sent as a JSON array, the body of a
     * DELETE on the locker.
     */
    public static void removeTeamVideos(
        @Nullable Authenticator auth,
        String lockerId,
        List<String> orderedVideoIds)
        throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException, IOException {

        requireAuthenticated(auth);

        String url = CoachsEyeServerInfo.buildUrl(TEAMS, lockerId, "locker");

        // A DELETE method is built with explicit flags instead of the shared constant; this
        // request sends a JSON body.
        HttpMethod method = new HttpMethod(HttpMethod.DELETE.name, false, true);
        JsonRequest request = new JsonRequest(url, method);

        auth.authenticate(request);

        ObjectMapper jsonMapper = new ObjectMapper();
        // The ids are sent as a JSON array in list order, for example ["a","b"].
        request.setBody(jsonMapper.writeValueAsString(orderedVideoIds));

        request.execute();
        // No body is read, so checkStatus is what reports a failure.
        request.checkStatus();
    }

    /**
     * @param auth       authentication information for the current session
     * @param video      item to increment view count on
     * @return  true if the service acknowledges a view, otherwise false
     */
    public static boolean recordVideoView(@Nullable Authenticator auth, VideoItem video)
        throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException {
        requireAuthenticated(auth);

        String url = CoachsEyeServerInfo.buildUrl(
            TEAMS, video.TeamId, "locker", video.Id, "view");
        JsonRequest request = new JsonRequest(url, HttpMethod.POST);
        auth.authenticate(request);
        request.execute();
        // The code is read before checkStatus. Any status that passes checkStatus but is neither
        // 200 nor 204 returns false.
        int statusCode = request.getResponseCode();
        request.checkStatus();
        return statusCode == HttpURLConnection.HTTP_NO_CONTENT // 204
            || statusCode == HttpURLConnection.HTTP_OK; // 200
    }

    /**
     * Every public method except extractJsonValue passes its authenticator through here first.
     */
    private static void requireAuthenticated(@Nullable Authenticator auth)
        throws NotAuthorizedException {
        if (auth == null) {
            throw new NotAuthorizedException();
        }
    }
}
