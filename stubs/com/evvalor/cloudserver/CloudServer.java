/*
 * Stands in for the cloud service the app talks to (accounts, devices, team lockers and their
 * videos, public video lists, chunked file upload, premium store content, assets): a small
 * working HTTP server on 127.0.0.1 that keeps everything in memory.
 */
package com.evvalor.cloudserver;

import com.evvalor.cloudserver.Call.Failure;
import com.evvalor.cloudserver.Call.Reply;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the endpoints the app calls under one base URL, http://127.0.0.1:{port}/ :
 * {@code user/...}, {@code teams/...}, {@code organization/...}, {@code lists/...} and
 * {@code content/...} (the app's endpoint types, lower-cased), {@code files/...} (chunked upload),
 * {@code assets/...}, {@code links/...}, {@code web/...}, {@code images/...} and
 * {@code thumbnails/...}. A request is signed in with "Authorization: Bearer {token}", the token
 * coming from POST user/signin. Every reply carries the server time in X-Server-Timestamp
 * (milliseconds).
 * <p>
 * {@code new CloudServer(0).seed().start()} starts it on a free port ({@link #getPort()}); {@link
 * #main} starts it on a given port (8080 by default).
 */
public class CloudServer {
    public static final String TIMESTAMP_HEADER = "X-Server-Timestamp";

    enum Access {
        /** Anyone; a valid token is still read when sent. */
        OPEN,
        /** A valid bearer token. */
        SIGNED_IN,
        /** A valid token, and the device it was issued to (if any) is still registered. */
        DEVICE
    }

    interface Handler {
        Reply handle(Call call) throws IOException;
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final Access access;
        final Handler handler;

        Route(String method, String pattern, Access access, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.access = access;
            this.handler = handler;
        }

        boolean matches(List<String> path, Map<String, String> vars) {
            if (path.size() != pattern.length) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i].startsWith("{")) {
                    vars.put(pattern[i].substring(1, pattern[i].length() - 1), path.get(i));
                } else if (!pattern[i].equals(path.get(i))) {
                    vars.clear();
                    return false;
                }
            }
            return true;
        }
    }

    final CloudData data = new CloudData();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor;

    public CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "cloud-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        new UserApi(this).register();
        new TeamsApi(this).register();
        new ListsApi(this).register();
        new FilesApi(this).register();
        new ContentApi(this).register();
        new TrialsApi(this).register();
    }

    public CloudServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:{port}/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Creates the demo accounts, lockers, public videos, channels and store items. */
    public CloudServer seed() {
        synchronized (data) {
            new Seed(this).run();
        }
        return this;
    }

    void route(String method, String pattern, Access access, Handler handler) {
        routes.add(new Route(method, pattern, access, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Reply reply;
            long now;
            try {
                Call call = new Call(exchange);
                synchronized (data) {
                    now = data.tick();
                    reply = dispatch(call);
                }
            } catch (Failure failure) {
                now = System.currentTimeMillis();
                reply = Reply.json(failure.status,
                        failure.body != null ? failure.body : Map.of("error", String.valueOf(failure.getMessage())));
            } catch (RuntimeException e) {
                now = System.currentTimeMillis();
                reply = Reply.json(500, Map.of("error", String.valueOf(e)));
            }
            send(exchange, reply, now);
        } finally {
            exchange.close();
        }
    }

    private Reply dispatch(Call call) throws IOException {
        boolean pathKnown = false;
        for (Route route : routes) {
            if (route.matches(call.path, call.vars)) {
                if (!route.method.equals(call.method)) {
                    pathKnown = true;
                    call.vars.clear();
                    continue;
                }
                authorize(call, route.access);
                return route.handler.handle(call);
            }
        }
        throw new Failure(pathKnown ? 405 : 404, (pathKnown ? "Method not allowed: " : "Not found: ")
                + call.method + " /" + String.join("/", call.path));
    }

    private void authorize(Call call, Access access) {
        String header = call.header("Authorization");
        if (header != null && header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            call.session = data.sessions.get(header.substring(7).trim());
            call.user = call.session == null ? null : data.users.get(call.session.userId);
        }
        if (access == Access.OPEN) {
            return;
        }
        if (call.user == null) {
            throw new Failure(401, "Sign in required");
        }
        String deviceId = call.session.deviceId;
        if (access == Access.DEVICE && deviceId != null && !call.user.devices.containsKey(deviceId)) {
            throw new Failure(403, "Device " + deviceId + " is not registered");
        }
    }

    private static void send(HttpExchange exchange, Reply reply, long now) throws IOException {
        byte[] bytes = reply.bytes;
        if (reply.json != null) {
            bytes = CloudData.JSON.writeValueAsBytes(reply.json);
        }
        exchange.getResponseHeaders().set(TIMESTAMP_HEADER, Long.toString(now));
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        if (bytes == null || reply.status == 204) {
            exchange.sendResponseHeaders(reply.status, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Starts a seeded server on the port given as the first argument (8080 by default). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CloudServer server = new CloudServer(port).seed().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Cloud server at " + server.getBaseUrl());
        System.out.println("Sign in: POST " + server.getBaseUrl() + "user/signin {\"username\":\""
                + Seed.DEMO_USERNAME + "\",\"password\":\"" + Seed.DEMO_PASSWORD + "\"}");
        Thread.currentThread().join();
    }
}
