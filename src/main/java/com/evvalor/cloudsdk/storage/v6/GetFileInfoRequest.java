/*
 * Reads the state of a v6 file with an authenticated GET on its "files" resource. A 200 reply is
 * parsed into FileInfo, which carries the completion flag and the list of uploaded chunks used
 * when resuming an upload. Any other status throws, and the connection is released in both cases.
 */
package com.evvalor.cloudsdk.storage.v6;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider.AccountResolutionException;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.storage.upload.Chunk;
import com.evvalor.cloudsdk.transport.GetRequest;

import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;

public class GetFileInfoRequest {
    /**
     * Returns the file info, including the contentUri and the list of uploaded chunks on the backend holding this file.
     * <p>
     * GET: https://.../files/{fileId}
     * </p>
     */
    @SneakyThrows
    public FileInfo getFileInfo(Authenticator auth, String fileId) throws AccountResolutionException, NotAuthorizedException, UnexpectedStatusException {
        // A null authenticator fails before any URL or request is built.
        if (auth == null) {
            throw new NotAuthorizedException();
        }

        String url = TSCServerInfo.buildUrl("files", fileId);
        GetRequest request = new GetRequest(url);
        auth.authenticate(request);
        request.execute();

        try {
            switch (request.getResponseCode()) {
                case 200:
                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown properties in the reply are ignored because of the class annotation.
                    return mapper.readValue(request.getInputStream(), FileInfo.class);
                default:
                    throw new UnexpectedStatusException(request);
            }
        }
        finally {
            request.disconnect();
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FileInfo {
        public String fileId;
        /**
         * Declared as a Boolean object, so it stays null when the reply omits it.
         */
        public Boolean isComplete;
        public String contentUri;
        public List<Chunk> uploadedChunks;

        @Override
        public int hashCode() {
            // Only fileId and contentUri take part in hashing and equality, so two infos that
            // differ in isComplete or uploadedChunks still compare equal.
            return Objects.hash(fileId, contentUri);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof FileInfo) {
                FileInfo other = (FileInfo) o;
                return Objects.equals(other.fileId, fileId) && Objects.equals(other.contentUri, contentUri);
            }
            return false;
        }
    }
}
