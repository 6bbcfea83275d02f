package com.evvalor.cloudsdk.storage.v2;

import com.fasterxml.jackson.databind.JsonNode;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider.AccountResolutionException;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.cloudsdk.UnknownResponseException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.storage.upload.Chunk;
import com.evvalor.cloudsdk.transport.GetRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the list of chunks currently being tracked on the remote server for a given file.
 */
@Deprecated
public class GetChunksRequest {
    /**
     * A non-static inner class, so each instance holds a reference to the GetChunksRequest that
     * created it.
     */
    public class ChunksResponse {
        public final boolean uploadComplete;
        public final List<Chunk> chunks;

        public ChunksResponse(boolean uploadComplete, List<Chunk> chunks) {
            this.uploadComplete = uploadComplete;
            this.chunks = chunks;
        }
    }

    /**
     * Get a list detailing which chunks currently exist on the server for this file guid.
     * <p>
     * 
     * @param auth The authentication object which specifies the user context.
     * @param fileId The guid associated with the file.
     * @return ChunksResponse The response back from the server which contains a list of chunks and also contains a flag
     *         for whether or not the upload is complete.
     * @throws AccountResolutionException
     * @throws NotAuthorizedException
     * @throws UnknownResponseException
     */
    public ChunksResponse getChunks(Authenticator auth, String fileId) throws AccountResolutionException, NotAuthorizedException, UnknownResponseException {
        String url = TSCServerInfo.getBaseUrl() + "getchunks/" + fileId;

        GetRequest request = new GetRequest(url);
        auth.authenticate(request);
        request.execute();

        JsonNode json = request.getJson();
        JsonNode uploadCompleteNode = json.get("UploadIsComplete");
        // A missing UploadIsComplete field counts as false. booleanValue also yields false for a
        // node that is not a boolean.
        boolean uploadComplete = (uploadCompleteNode != null ? uploadCompleteNode.booleanValue() : false);

        JsonNode chunksNode = json.get("Chunks");
        // Disconnects after both fields are read and before the Chunks check, so the connection is
        // released even when that check throws.
        request.disconnect();

        // Chunks must be a top-level array. An empty array is accepted and yields an empty list.
        if (chunksNode == null || !chunksNode.isArray()) {
            throw new UnknownResponseException("'Chunks' not defined as a top level element in get chunks response.", json.toString());
        }

        List<Chunk> chunks = new ArrayList<Chunk>();

        for (JsonNode node : chunksNode) {
            // Each entry needs Id and Size. If either is missing, get returns null and this throws
            // NullPointerException.
            int id = node.get("Id").asInt();
            int size = node.get("Size").asInt();

            chunks.add(new Chunk(id, size));
        }

        return new ChunksResponse(uploadComplete, chunks);
    }
}
