/*
 * Tests the chunked upload task against FakeFileService, a local HTTP server started before each
 * test and stopped after it. A file of 1040 bytes is read in 100-byte chunks, which gives eleven
 * chunks. The tests check the calls and their Authorization header in four cases: a partial
 * upload, a file the server already has complete, a rejected PUT, and chunks lost before
 * completion, whose count appears in the error.
 */
package com.evvalor.cloudsdk.storage.v6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.storage.upload.ChunkedFileReader;
import com.evvalor.cloudsdk.storage.upload.FileDataSource;
import com.evvalor.cloudsdk.storage.upload.UploadItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChunkedUploadTaskTest {
    /**
     * Chunk size in bytes, used by both the reader and fileBytes, so the file splits into 10 full
     * chunks and one of 40 bytes.
     */
    private static final int CHUNK = 100;
    /**
     * The body expected in the process call; the fake service logs it as its own entry right after
     * that call's line.
     */
    private static final String ENCODE = "{\"type\":\"encode\",\"values\":{\"outputType\":\"video/mp4\"}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FakeFileService service;

    @Before
    public void startService() throws IOException {
        service = new FakeFileService();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Ten full chunks and a partial one. */
    private static byte[] fileBytes() {
        byte[] bytes = new byte[10 * CHUNK + 40];
        for (int i = 0; i < bytes.length; i++) {
            // The bytes cycle every 251, which does not divide 100, so the eleven chunks start at
            // different points in the cycle and a chunk stored under the wrong index would change
            // the rebuilt file.
            bytes[i] = (byte) (i % 251);
        }
        return bytes;
    }

    private ChunkedUploadTask task(byte[] bytes) throws IOException {
        // newFile fails if the name already exists, so each test builds one task.
        File file = folder.newFile("clip.mp4");
        Files.write(file.toPath(), bytes);
        UploadItem item = new UploadItem();
        item.guid = "f1";
        // The header lambda adds the bearer token, which appears as Bearer t in every logged call.
        return new ChunkedUploadTask(request -> request.addHeader("Authorization", "Bearer t"), item,
                new ChunkedFileReader(new FileDataSource(file), CHUNK));
    }

    @Test
    public void uploadSendsTheMissingChunksInBatchesThenCompletesAndStartsEncoding() throws Exception {
        byte[] bytes = fileBytes();
        // The server already holds chunk 0, so only chunks 1 to 10 should be sent.
        service.stored.put(0, Arrays.copyOf(bytes, CHUNK));

        assertEquals("f1", task(bytes).upload().guid);

        // The stored chunks, joined in index order, must rebuild the original file byte for byte.
        assertArrayEquals(bytes, service.storedFile());
        // The ten chunks the server lacks go in batches of 8 and 2.
        assertEquals(List.of("GET /files/f1 Bearer t", "PUT /files/f1 Bearer t", "PUT /files/f1 Bearer t",
                "POST /files/f1/complete Bearer t", "POST /files/f1/process Bearer t", ENCODE), service.calls);
    }

    @Test
    public void fileTheServerHasCompleteIsOnlyEncoded() throws Exception {
        // With isComplete true the task sends no chunks and no completion and goes straight to
        // processing.
        service.complete = true;
        task(fileBytes()).upload();
        assertEquals(List.of("GET /files/f1 Bearer t", "POST /files/f1/process Bearer t", ENCODE), service.calls);
    }

    @Test
    public void rejectedChunksStopTheUploadBeforeCompletion() throws Exception {
        // Every PUT now answers 500, so the first batch fails and nothing follows it.
        service.putStatus = 500;
        ChunkedUploadTask task = task(fileBytes());
        assertThrows(UnexpectedStatusException.class, task::upload);
        assertEquals(List.of("GET /files/f1 Bearer t", "PUT /files/f1 Bearer t"), service.calls);
    }

    @Test
    public void chunksMissingOnCompletionFailTheUploadWithoutEncoding() throws Exception {
        // Chunks 3 and 4 are dropped on arrival, so completion answers 409 listing them and the
        // task throws before processing.
        service.lost = List.of(3, 4);
        ChunkedUploadTask task = task(fileBytes());
        IOException e = assertThrows(IOException.class, task::upload);
        assertEquals("Couldn't complete upload f1. 2 chunks are missing", e.getMessage());
        // The last logged call is the completion, which shows that no process call followed it.
        assertEquals("POST /files/f1/complete Bearer t", service.calls.get(service.calls.size() - 1));
    }

    @Test
    public void oneChunkMissingOnCompletionFailsTheUploadWithoutEncoding() throws Exception {
        // With one lost chunk the message keeps the wording "1 chunks".
        service.lost = List.of(3);
        ChunkedUploadTask task = task(fileBytes());
        IOException e = assertThrows(IOException.class, task::upload);
        assertEquals("Couldn't complete upload f1. 1 chunks are missing", e.getMessage());
        assertEquals("POST /files/f1/complete Bearer t", service.calls.get(service.calls.size() - 1));
    }
}
