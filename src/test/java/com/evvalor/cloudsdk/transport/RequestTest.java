/*
 * Tests the SDK's request classes against a local HttpServer on a free loopback port that records
 * each request and answers with a status and body the test can change. The handler pushes what it
 * saw (method, raw query, Content-Type, Authorization, body) into a queue, and next() takes one
 * entry per request in arrival order. Tests change status and reply before calling execute(), then
 * check the parsed reply, the recorded request, or the exception thrown. Listeners added to
 * Request are static, so stopServer() clears them after each test.
 */
package com.evvalor.cloudsdk.transport;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.transport.HttpRequest.HttpMethod;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RequestTest {
    /** What the server saw: method, raw query, Content-Type, Authorization and body. */
    private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
    /**
     * These are read by the handler on the server's own thread and changed by the test between
     * requests, hence volatile; each request is answered with the values set when it arrives.
     */
    private volatile int status = 200;
    private volatile String reply = "{\"name\":\"Ann\"}";
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so the real port is read back from
        // getAddress() only after start() to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/players", exchange -> {
            received.add(new String[]{exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestHeaders().getFirst("Authorization"),
                    new String(exchange.getRequestBody().readAllBytes(), UTF_8)});
            byte[] out = reply.getBytes(UTF_8);
            // A length of -1 tells HttpExchange there is no body, which the empty 204 answer
            // needs; otherwise the UTF-8 byte count is sent, not the character count.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/players";
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Request.listeners is static, so without this a listener from one test would still hear
        // requests made by the next.
        Request.listeners.clear();
    }

    private String[] next() throws InterruptedException {
        // Waits at most five seconds and returns null if the server saw nothing, so indexing the
        // result then fails with a NullPointerException instead of hanging.
        return received.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void getSendsParamsAsQueryAndHeadersAndReadsJson() throws Exception {
        GetRequest request = new GetRequest(url);
        // Parameters go out form-encoded in the order they were added: the space becomes '+' and
        // '&' becomes %26, giving a+b=x%26y&k=1.
        request.addParam("a b", "x&y");
        request.addParam("k", "1");
        request.addHeader("Authorization", "Bearer t");
        request.execute();

        assertEquals(Map.of("name", "Ann"), request.read(Map.class));
        String[] seen = next();
        assertEquals("GET", seen[0]);
        assertEquals("a+b=x%26y&k=1", seen[1]);
        assertEquals("Bearer t", seen[3]);
    }

    @Test
    public void jsonRequestSendsItsBodyWithTheGivenMethod() throws Exception {
        // 201 is accepted by read() with no extra codes, as the check on the reply shows.
        status = 201;
        JsonRequest put = new JsonRequest(url, HttpMethod.PUT);
        // The non-ASCII character checks that the body is sent as UTF-8, which is how the handler
        // decodes it.
        put.setBody("{\"name\":\"Zoë\"}");
        put.execute();
        assertEquals("Ann", put.read(Map.class).get("name"));
        String[] seen = next();
        assertEquals("PUT", seen[0]);
        assertEquals("application/json", seen[2]);
        assertEquals("{\"name\":\"Zoë\"}", seen[4]);

        // A DELETE has no body and goes out when its status is read.
        status = 204;
        reply = "";
        JsonRequest delete = new JsonRequest(url, HttpMethod.DELETE);
        delete.execute();
        delete.checkStatus();
        assertEquals("DELETE", next()[0]);
    }

    @Test
    public void formRequestPostsTheParamsUrlEncoded() throws Exception {
        FormRequest request = new FormRequest(url);
        request.addParam("name", "Ann Lee");
        // The '&' inside the value is escaped, so it cannot be read as the start of a new pair.
        request.addParam("team", "a&b");
        request.execute();
        request.checkStatus();

        String[] seen = next();
        assertEquals("POST", seen[0]);
        assertEquals("application/x-www-form-urlencoded;charset=UTF-8", seen[2]);
        assertEquals("name=Ann+Lee&team=a%26b", seen[4]);
    }

    @Test
    public void statusOutsideTheAcceptedOnesThrowsAndNotifiesTheListeners() {
        List<Request> notified = new ArrayList<>();
        Request.addListener(notified::add);

        status = 404;
        GetRequest accepted = new GetRequest(url);
        accepted.execute();
        // Passing 404 adds it to the accepted statuses, so the body is parsed and no listener is
        // told.
        assertEquals(Map.of("name", "Ann"), accepted.read(Map.class, 404));
        assertTrue(notified.isEmpty());

        status = 500;
        GetRequest failed = new GetRequest(url);
        failed.execute();
        // 500 is neither a default success nor the extra 404, so read throws, and the listener
        // gets that same request exactly once.
        UnexpectedStatusException e = assertThrows(UnexpectedStatusException.class, () -> failed.read(Map.class, 404));
        assertTrue(e.getMessage(), e.getMessage().startsWith("Unexpected status 500"));
        assertEquals(List.of(failed), notified);
    }

    @Test
    public void unauthorizedAnswerThrowsNotAuthorizedOnExecute() {
        status = 401;
        // A 401 makes execute() itself throw, before any read, for a GET and for a JSON POST
        // alike.
        assertThrows(NotAuthorizedException.class, () -> new GetRequest(url).execute());
        assertThrows(NotAuthorizedException.class, () -> new JsonRequest(url, HttpMethod.POST).execute());
    }
}
