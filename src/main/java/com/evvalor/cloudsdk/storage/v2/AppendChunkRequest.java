package com.evvalor.cloudsdk.storage.v2;

import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.storage.upload.Chunk;
import com.evvalor.cloudsdk.storage.upload.ChunkedFileReader;
import com.evvalor.cloudsdk.transport.MultipartRequest;

import java.io.IOException;

/**
 * Appends a chunk of data to a remote file.
 */
@Deprecated
public class AppendChunkRequest {
    /**
     * Shared working buffer that receives chunk data. It must be at least as large as the biggest
     * chunk passed to appendChunk.
     */
    private final byte[] data;

    public AppendChunkRequest(byte[] data) {
        this.data = data;
    }

    /**
     * Builds a request that appends the chunk's data to the remote file.
     * 
     * @throws IOException
     */
    public void appendChunk(Authenticator auth, String guid, ChunkedFileReader reader, Chunk chunk) throws IOException {

        MultipartRequest request = new MultipartRequest(TSCServerInfo.getBaseUrl() + "append/" + guid);
        auth.authenticate(request);

        request.addParam("chunkId", Integer.toString(chunk.index));

        request.execute();

        // Only the first bytesToRead bytes are sent. A short final chunk leaves stale bytes at the
        // end of the buffer, and those are never sent.
        int bytesToRead = reader.readChunk(data, chunk);

        request.addFile("data", reader.getFileName(), data, 0, bytesToRead);
        request.finish();

        request.disconnect();
    }
}
