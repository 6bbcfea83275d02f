package com.evvalor.cloudsdk.storage.v6;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider.AccountResolutionException;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.storage.upload.Chunk;
import com.evvalor.cloudsdk.transport.HttpRequest.HttpMethod;
import com.evvalor.cloudsdk.transport.JsonRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Signals to the backend that the upload is complete.
 */
public class CompleteUploadRequest {
    /**
     * Helper object for the missing chunks response payload.
     */
    private static class ChunksList extends ArrayList<Chunk> {
    }

    /**
     * Sends the json object (JSON written as string) of the chunks to build (called "expectedChunks") to the server:
     *
     * <pre>
     * uri = https://.../files/{fileId}/complete
     * </pre>
     * <p>
     * If the server answers 201, this returns an empty list. If it answers 409 (Conflict), this returns the
     * chunks the server reports as missing.
     * </p>
     */
    @SneakyThrows
    public List<Chunk> complete(Authenticator auth, String fileId, Collection<Chunk> chunks) throws AccountResolutionException, NotAuthorizedException, UnexpectedStatusException {
        if (auth == null) {
            throw new NotAuthorizedException();
        }

        String url = TSCServerInfo.buildUrl("files", fileId, "complete");
        JsonRequest request = new JsonRequest(url, HttpMethod.POST);
        auth.authenticate(request);

        ObjectMapper mapper = new ObjectMapper();
        ObjectNode bodyObj = mapper.createObjectNode();
        // Sends the full local chunk list, not only the chunks uploaded in this run, so the server
        // can report any gap.
        bodyObj.set("expectedChunks", mapper.valueToTree(chunks));
        String body = mapper.writeValueAsString(bodyObj);
        request.setBody(body);

        request.execute();

        // The status is read while the request is still open. The finally block disconnects after
        // the return or the throw.
        try {
            switch (request.getResponseCode()) {
                case 201:
                    // Returns an immutable empty list, so callers must not add to it.
                    return Collections.emptyList();
                case 409:
                    JsonNode tree = mapper.readTree(request.getErrorStream());
                    // ChunksList gives Jackson a concrete element type. A plain List.class would
                    // lose Chunk to erasure and yield maps instead.
                    return mapper.treeToValue(tree.get("missingChunks"), ChunksList.class);
                default:
                    throw new UnexpectedStatusException(request);
            }
        }
        finally
        {
            request.disconnect();
        }
    }
}
