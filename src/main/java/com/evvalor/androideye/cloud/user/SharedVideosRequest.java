package com.evvalor.androideye.cloud.user;

import android.os.Bundle;

import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.cloud.presentation.VideoItemParser;
import com.evvalor.androideye.cloud.presentation.VideoListResult;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.transport.GetRequest;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fetches the videos a user has shared in public (GET user/{user}/videos), a page at a time: the
 * options are sent as query parameters, either {top} or {take, direction, from}.
 */
public class SharedVideosRequest {
    /**
     * The order of a page after the "from" video: newest first (descending) or oldest first.
     */
    public enum Direction {
        ASCENDING("ascending"),
        DESCENDING("descending");

        public final String value;

        Direction(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * The signed-in user's own shared videos.
     */
    public VideoListResult fetchSharedVideos(Authenticator authenticator, Bundle options)
            throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException {
        if (authenticator == null) {
            throw new NotAuthorizedException();
        }
        return fetchSharedVideos(authenticator, authenticator.getUsername(), options);
    }

    /**
     * The shared videos of the user with the id (or name). The list is public: the request is
     * signed when an authenticator is given and someone is signed in.
     */
    public VideoListResult fetchSharedVideos(Authenticator authenticator, String ownerId, Bundle options)
            throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException {
        GetRequest request = new GetRequest(
                CoachsEyeServerInfo.buildUrl(CoachsEyeServerInfo.EndpointType.USER, ownerId, "videos"));
        if (options != null) {
            for (String key : options.keySet()) {
                Object value = options.get(key);
                if (value != null) {
                    request.addParam(key, value.toString());
                }
            }
        }
        if (authenticator != null) {
            try {
                authenticator.authenticate(request);
            } catch (NotAuthorizedException e) {
                // No one is signed in: the public list is read without credentials.
            }
        }
        request.execute();
        JsonNode json = request.read(JsonNode.class);
        Map<String, Object> metadata = new HashMap<>();
        Iterator<Map.Entry<String, JsonNode>> fields = json.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            if (!"Items".equals(field.getKey()) && field.getValue().isValueNode()) {
                metadata.put(field.getKey(), field.getValue().isNumber() ? field.getValue().numberValue()
                        : field.getValue().isBoolean() ? (Object) field.getValue().booleanValue() : field.getValue().asText());
            }
        }
        return new VideoListResult(metadata, VideoItemParser.parseVideoItems(json.get("Items")));
    }
}
