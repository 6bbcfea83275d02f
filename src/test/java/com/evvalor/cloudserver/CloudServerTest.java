/*
 * Runs the SDK's real request, sign-in and upload classes against a seeded CloudServer started on
 * a free port. Before each test, TSCServerInfo gets that server's base URL, so every buildUrl call
 * resolves against it. signIn() posts the seeded credentials, keeps the returned token, and
 * returns an Authenticator that adds it as a Bearer header to any request passed in. One test
 * checks access rules and seeded listings; the other uploads a file in chunks and reads it back
 * byte for byte.
 */
package com.evvalor.cloudserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.storage.upload.ChunkedFileReader;
import com.evvalor.cloudsdk.storage.upload.FileDataSource;
import com.evvalor.cloudsdk.storage.upload.UploadItem;
import com.evvalor.cloudsdk.storage.v6.ChunkedUploadTask;
import com.evvalor.cloudsdk.storage.v6.CreateFileRequest;
import com.evvalor.cloudsdk.storage.v6.GetFileInfoRequest;
import com.evvalor.cloudsdk.transport.GetRequest;
import com.evvalor.cloudsdk.transport.HttpRequest.HttpMethod;
import com.evvalor.cloudsdk.transport.JsonRequest;
import com.google.common.io.ByteStreams;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The app's own cloud transport against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CloudServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        // seed() has to run before start() so the seeded users, lockers and videos exist when the
        // first request arrives.
        server = new CloudServer(0).seed().start();
        TSCServerInfo.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Authenticator signIn() {
        JsonRequest request = new JsonRequest(TSCServerInfo.buildUrl("user", "signin"), HttpMethod.POST);
        request.setBody("{\"username\":\"demo\",\"password\":\"demo1234\"}");
        request.execute();
        String token = (String) request.read(Map.class).get("token");
        // The token is captured once, so every request this Authenticator signs carries the same
        // session.
        return r -> r.addHeader("Authorization", "Bearer " + token);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void signedInUserListsLockersAndAnyoneFindsPublicVideosByTag() throws Exception {
        // Without the Authorization header the teams endpoint refuses, and execute() throws.
        assertThrows(NotAuthorizedException.class, () -> new GetRequest(TSCServerInfo.buildUrl("teams")).execute());

        GetRequest lockers = new GetRequest(TSCServerInfo.buildUrl("teams"));
        signIn().authenticate(lockers);
        lockers.execute();
        List<Map<String, Object>> list = lockers.read(List.class);
        // The order of the names is checked too, so the server's listing order is part of what the
        // test expects.
        assertEquals(List.of("My Locker", "Demo Team"), list.stream().map(l -> l.get("name")).collect(Collectors.toList()));

        // This request is never authenticated, so public lists must be readable without signing
        // in.
        GetRequest golf = new GetRequest(TSCServerInfo.buildUrl("lists", "public"));
        golf.addParam("tag", "golf");
        golf.execute();
        List<Map<String, Object>> items = (List<Map<String, Object>>) golf.read(Map.class).get("Items");
        assertEquals(List.of("Golf chip shot", "Golf swing, down the line"),
                items.stream().map(i -> i.get("Title")).collect(Collectors.toList()));
    }

    @Test
    public void chunkedUploadStoresTheWholeFile() throws Exception {
        Authenticator auth = signIn();
        // 1040 bytes with a chunk size of 100 gives ten full chunks and a final one of 40, which
        // is eleven in all.
        byte[] bytes = new byte[1040];
        for (int i = 0; i < bytes.length; i++) {
            // Because 251 is not a multiple of 100, chunk k starts at offset 100k mod 251 in the
            // pattern (0, 100, 200, 49, ...), and no two of the eleven chunks start at the same
            // point, so stored chunks that were swapped would fail the byte comparison.
            bytes[i] = (byte) (i % 251);
        }
        File file = folder.newFile("clip.mp4");
        Files.write(file.toPath(), bytes);
        UploadItem item = new UploadItem();
        // The file record has to exist on the server before the upload, since its id is what the
        // chunks are sent to.
        item.guid = new CreateFileRequest().createFile(auth, "clip.mp4").fileId;

        new ChunkedUploadTask(auth, item, new ChunkedFileReader(new FileDataSource(file), 100)).upload();

        GetFileInfoRequest.FileInfo info = new GetFileInfoRequest().getFileInfo(auth, item.guid);
        assertTrue(info.isComplete);
        // One recorded chunk per 100-byte piece, the short last one included.
        assertEquals(11, info.uploadedChunks.size());
        GetRequest content = new GetRequest(info.contentUri);
        content.execute();
        assertArrayEquals(bytes, ByteStreams.toByteArray(content.getInputStream()));
        // The content stream has been read to the end, and this releases the connection.
        content.disconnect();
    }
}
