/*
 * Serves the file endpoints on the JDK's built-in HTTP server at a free local port, and points the
 * cloud SDK's base URL at it on construction, so it must exist before the upload runs and be
 * stopped afterwards. Every request goes through handle, which logs it and answers by method and
 * path. GET lists the stored chunks and the complete flag, PUT stores the multipart chunks, POST
 * complete compares the expected chunks with the stored ones, and any other call also logs its
 * body. The shared fields are synchronized or volatile because server threads and the test thread
 * both use them.
 */
package com.evvalor.cloudsdk.storage.v6;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.evvalor.cloudsdk.TSCServerInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The file endpoints of the cloud service for one file, "f1", on 127.0.0.1: it keeps the chunks
 * it receives and logs each call as "METHOD path Authorization" (plus the body of a process call).
 */
class FakeFileService {
    /**
     * Chunks by index; the TreeMap keeps them in index order, which storedFile relies on to
     * rebuild the file.
     */
    final Map<Integer, byte[]> stored = Collections.synchronizedMap(new TreeMap<>());
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    volatile boolean complete = false;
    /**
     * The status returned for every PUT, 204 unless a test changes it.
     */
    volatile int putStatus = 204;
    /** Chunk indexes that are dropped on arrival. */
    volatile List<Integer> lost = List.of();
    private final HttpServer server;

    FakeFileService() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A context matches its path and every path below it, so /complete and /process also reach
        // handle.
        server.createContext("/files/f1", this::handle);
        server.start();
        TSCServerInfo.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    void stop() {
        server.stop(0);
    }

    byte[] storedFile() {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        stored.values().forEach(file::writeBytes);
        return file.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        calls.add(call + " " + exchange.getRequestHeaders().getFirst("Authorization"));
        // The body is read in full before any reply, whatever the call.
        byte[] body = exchange.getRequestBody().readAllBytes();
        List<String> chunks = new ArrayList<>();
        int status = 202;
        if (call.equals("GET /files/f1")) {
            // Each stored chunk is reported with its index and size, and the list goes into
            // uploadedChunks in the reply.
            stored.forEach((index, bytes) -> chunks.add("{\"index\":" + index + ",\"sizeInBytes\":" + bytes.length + "}"));
            status = 200;
        } else if (call.equals("PUT /files/f1")) {
            storeParts(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            status = putStatus;
        } else if (call.equals("POST /files/f1/complete")) {
            // Each expected chunk that is not stored goes into missingChunks; any missing chunk
            // gives 409, otherwise 201.
            for (JsonNode chunk : new ObjectMapper().readTree(body).get("expectedChunks")) {
                if (!stored.containsKey(chunk.get("index").asInt())) {
                    chunks.add(chunk.toString());
                }
            }
            status = chunks.isEmpty() ? 201 : 409;
        } else {
            // Any other call, such as process, keeps status 202 and has its body logged as a
            // separate entry.
            calls.add(new String(body, UTF_8));
        }
        // Only 200 and 409 carry a JSON body; every other status replies empty.
        String reply = status == 200 ? "{\"fileId\":\"f1\",\"isComplete\":" + complete + ",\"uploadedChunks\":" + chunks + "}"
                : status == 409 ? "{\"missingChunks\":" + chunks + "}" : "";
        byte[] out = reply.getBytes(UTF_8);
        // A length of -1 tells the server there is no body, whereas 0 would mean a body of unknown
        // length.
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** Keeps the content of each multipart part named chunkData.{index}. */
    private void storeParts(String contentType, byte[] body) {
        // The 9 skips the characters of "boundary=", and the leading "--" matches how delimiters
        // appear in the body.
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        Matcher name = Pattern.compile("name=\"chunkData\\.(\\d+)\"").matcher("");
        // ISO-8859-1 maps each byte to one char and back, so binary chunk data survives the string
        // split unchanged.
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            // A blank line ends a part's headers, and pieces without one, such as the closing
            // "--", are skipped.
            int content = part.indexOf("\r\n\r\n");
            if (content > 0 && name.reset(part.substring(0, content)).find()
                    && !lost.contains(Integer.parseInt(name.group(1)))) {
                // Skips the blank line and drops the CRLF that comes before the next delimiter.
                String data = part.substring(content + 4, part.length() - 2);
                stored.put(Integer.parseInt(name.group(1)), data.getBytes(ISO_8859_1));
            }
        }
    }
}
