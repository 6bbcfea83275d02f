/*
 * Creates a file on the v6 service with an authenticated JSON POST to the "files" resource and
 * parses the id and uri from a 200 reply. The short overload passes null for the shared storage id
 * and the multiplexing hint. Both values are then left out of the request.
 */
package com.evvalor.cloudsdk.storage.v6;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider.AccountResolutionException;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.transport.HttpRequest.HttpMethod;
import com.evvalor.cloudsdk.transport.JsonRequest;

import java.util.Objects;

import lombok.SneakyThrows;

/**
 * Creates a new file on the remote server.
 */
public class CreateFileRequest {
    /**
     * POST https://.../files
     * '{ 'fileName': '...'}'
     * <p>
     * On a successful response from the cloud service, this will read the JSON object and
     * return the fileId and fileUri of the new file
     * <p>
     * @param fileName The name of the file to create
     * @throws UnexpectedStatusException
     * @return The id and uri assigned to the new file
     * @throws AccountResolutionException
     * @throws NotAuthorizedException
     */
    public CreateFileResponse createFile(Authenticator auth, String fileName) throws AccountResolutionException, NotAuthorizedException, UnexpectedStatusException {
        // Passing null for both optional values means no sharedStorageId is written to the body
        // and no hint header is added.
        return createFile(auth, fileName, null, null);
    }

    @SneakyThrows
    public CreateFileResponse createFile(Authenticator auth, String fileName, String sharedStorageId, String multiplexingHint) throws AccountResolutionException, NotAuthorizedException, UnexpectedStatusException {
        if (auth == null) {
            throw new NotAuthorizedException();
        }

        String url = TSCServerInfo.buildUrl("files");
        JsonRequest request = new JsonRequest(url, HttpMethod.POST);
        auth.authenticate(request);

        ObjectMapper mapper = new ObjectMapper();
        CreateFileBody obj = new CreateFileBody(fileName);
        // Because of NON_NULL, a null sharedStorageId is left out of the JSON, so a file named
        // "a.mp4" gives the body {"fileName":"a.mp4"}.
        obj.sharedStorageId = sharedStorageId;
        String body = mapper.writeValueAsString(obj);
        request.setBody(body);

        if (multiplexingHint != null) {
            // The header is added only when a hint is given.
            request.addHeader("tscmultiplexinghint", multiplexingHint);
        }

        request.execute();

        try {
            switch (request.getResponseCode()) {
                case 200:
                    // Only a 200 reply is parsed; every other status throws, and the finally block
                    // disconnects either way.
                    return mapper.readValue(request.getInputStream(), CreateFileResponse.class);
                default:
                    throw new UnexpectedStatusException(request);
            }
        }
        finally
        {
            request.disconnect();
        }
    }

    /**
     * Serialized as the request body; fileName is fixed at construction, while sharedStorageId may
     * be set afterwards.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public static class CreateFileBody {
        public final String fileName;
        public String sharedStorageId;

        public CreateFileBody(String name) {
            fileName = name;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CreateFileResponse {
        public String fileId;
        public String fileUri;

        @Override
        public int hashCode() {
            // Equality and hashing both use fileId and fileUri, and Objects handles null in either
            // field.
            return Objects.hash(fileId, fileUri);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof CreateFileResponse) {
                CreateFileResponse other = (CreateFileResponse) o;
                return Objects.equals(fileId, other.fileId) && Objects.equals(fileUri, other.fileUri);
            }
            return false;
        }
    }
}
