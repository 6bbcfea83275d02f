package com.evvalor.androideye.cloud.presentation;

import static com.evvalor.androideye.cloud.CoachsEyeServerInfo.EndpointType.CONTENT;

import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.transport.HttpRequest.HttpMethod;
import com.evvalor.cloudsdk.transport.JsonRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

/**
 * The presentation of uploaded media in the lockers: what the lockers show of a file.
 */
public class LockerPresentationApiV2 {

    /**
     * Sets the text shown with the videos made from an uploaded file: a PATCH of
     * {"description": text} on CONTENT/media/{fileId}.
     */
    public void updateDescription(Authenticator auth, String fileId, String description)
            throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException {
        if (auth == null) {
            throw new NotAuthorizedException();
        }
        JsonRequest request = new JsonRequest(CoachsEyeServerInfo.buildUrl(CONTENT, "media", fileId), HttpMethod.PATCH);
        auth.authenticate(request);
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode body = mapper.createObjectNode();
        body.put("description", description);
        try {
            request.setBody(mapper.writeValueAsString(body));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        request.execute();
        request.checkStatus();
    }
}
