package com.evvalor.cloudsdk.storage.v2;

import com.fasterxml.jackson.databind.JsonNode;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider.AccountResolutionException;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.transport.FormRequest;

/**
 * Creates a new file on the remote server.
 */
@Deprecated
public class CreateRemoteFileRequest {

    /**
     * Instantiate a new file in the cloud.
     * <p>
     * On a successful response from the cloud service, this will retrieve the JSON object and
     * return the value of the Id property
     * <p>
     * @param fileName The name of the file to create
     * @return The new guid assigned to the file
     * @throws AccountResolutionException
     * @throws NotAuthorizedException
     */
    public String createFile(Authenticator auth, String fileName) throws AccountResolutionException, NotAuthorizedException {
        String url = TSCServerInfo.getBaseUrl() + "new/";

        FormRequest request = new FormRequest(url);

        // Checked before authenticate, so a null auth fails as NotAuthorizedException.
        if (auth == null) {
            throw new NotAuthorizedException();
        }
        auth.authenticate(request);

        request.addParam("fileName", fileName);
        request.execute();

        // The body is parsed before disconnect releases the connection.
        JsonNode json = request.getJson();
        request.disconnect();

        // The response must have an Id field. If it is absent, get returns null and this line
        // throws NullPointerException.
        return json.get("Id").asText();
    }
}
