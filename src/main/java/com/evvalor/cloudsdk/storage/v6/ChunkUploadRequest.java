/*
 * Sends a batch of file chunks to a v6 file resource as one multipart PUT and accepts only a 204
 * reply. Each chunk is read from the source into a shared buffer and added as its own part. An
 * optional listener is told after each part is added.
 */
package com.evvalor.cloudsdk.storage.v6;

import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider.AccountResolutionException;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.cloudsdk.TaskFailedException;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.storage.upload.Chunk;
import com.evvalor.cloudsdk.storage.upload.ChunkedFileReader;
import com.evvalor.cloudsdk.transport.HttpRequest.HttpMethod;
import com.evvalor.cloudsdk.transport.MultipartRequest;

import java.io.IOException;
import java.util.Collection;

public class ChunkUploadRequest {
    public static interface ChunkUploadListener {
        void onChunkUploaded(Chunk chunk) throws AccountResolutionException, NotAuthorizedException, TaskFailedException, UnexpectedStatusException;
    }

    private final byte[] data;
    private ChunkUploadListener listener;

    public ChunkUploadRequest(byte[] buffer) {
        data = buffer;
    }

    public void setListener(ChunkUploadListener listener) {
        this.listener = listener;
    }

    /**
     * PUT https://.../files/{fileId}
     * form data: 'chunkData.{index}'
     * <p>
     * Expects 204 on success.
     * </p>
     * <p>
     * @throws AccountResolutionException
     * @throws NotAuthorizedException
     */
    public void uploadChunks(Authenticator auth, String fileId, ChunkedFileReader source, Collection<Chunk> chunks) throws IOException {
        // The null check runs before any URL or connection is built.
        if (auth == null) {
            throw new NotAuthorizedException();
        }

        String url = TSCServerInfo.buildUrl("files", fileId);
        MultipartRequest request = new MultipartRequest(url, HttpMethod.PUT);
        auth.authenticate(request);
        // The request is executed before the parts are added, and finish is called only after the
        // last one.
        request.execute();

        for (Chunk chunk : chunks) {
            // The part name comes from the chunk index, so index 3 gives "chunkData.3", and the
            // same string is used as the part's file name.
            String parameterName = String.format("chunkData.%s", chunk.index);

            // The buffer is overwritten for each chunk and must hold the largest chunk; only the
            // bytes returned by readChunk are sent.
            int bytesToWrite = source.readChunk(data, chunk);
            request.addFile(parameterName, parameterName, data, 0, bytesToWrite);

            if (listener != null) {
                // The listener runs before any response has been read, so a chunk it reports is
                // not yet confirmed by the server.
                listener.onChunkUploaded(chunk);
            }
        }

        request.finish();

        try {
            // Every status other than 204 throws, and the finally block disconnects in either
            // case.
            switch (request.getResponseCode()) {
                case 204:
                    break;
                default:
                    throw new UnexpectedStatusException(request);
            }
        } finally {
            request.disconnect();
        }
    }
}
