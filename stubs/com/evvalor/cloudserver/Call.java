/*
 * Stands in for the cloud service the app talks to: one HTTP request to the local CloudServer,
 * with the reply a handler gives and the failures it raises.
 */
package com.evvalor.cloudserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The request as the handlers see it: method, decoded path segments, query (or form) parameters,
 * body, path variables and the signed-in session.
 */
class Call {
    final HttpExchange exchange;
    final String method;
    final List<String> path = new ArrayList<>();
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, String> vars = new LinkedHashMap<>();
    final byte[] body;
    CloudData.Session session;
    CloudData.User user;

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
            if (!segment.isEmpty()) {
                path.add(URLDecoder.decode(segment, UTF_8));
            }
        }
        parseParams(exchange.getRequestURI().getRawQuery());
        this.body = exchange.getRequestBody().readAllBytes();
        if (contentType().startsWith("application/x-www-form-urlencoded")) {
            parseParams(new String(body, UTF_8));
        }
    }

    private void parseParams(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    String contentType() {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        return type == null ? "" : type;
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String var(String name) {
        return vars.get(name);
    }

    String param(String name) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    int intParam(String name, int fallback) {
        String value = param(name);
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Failure(400, "'" + name + "' is not a number: " + value);
        }
    }

    Long longParam(String name) {
        String value = param(name);
        try {
            return value == null ? null : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new Failure(400, "'" + name + "' is not a number: " + value);
        }
    }

    /** The body as JSON; a bad or empty body is a 400. */
    JsonNode json() {
        try {
            JsonNode node = CloudData.JSON.readTree(body);
            if (node == null || node.isMissingNode()) {
                throw new Failure(400, "A JSON body is required");
            }
            return node;
        } catch (IOException e) {
            throw new Failure(400, "The body is not JSON: " + e.getMessage());
        }
    }

    ObjectNode jsonObject() {
        JsonNode node = json();
        if (!node.isObject()) {
            throw new Failure(400, "A JSON object is required");
        }
        return (ObjectNode) node;
    }

    /** A field of a JSON body, or the form/query parameter of that name. */
    String field(String name) {
        if (contentType().startsWith("application/json") && body.length > 0) {
            JsonNode value = json().get(name);
            return value == null || value.isNull() ? null : value.asText();
        }
        return param(name);
    }

    /** The parts of a multipart/form-data body: name → content. */
    Map<String, Part> parts() {
        String type = contentType();
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || at < 0) {
            throw new Failure(400, "A multipart/form-data body is required");
        }
        String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break;
            }
            headersStart += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), headersStart);
            int next = headersEnd < 0 ? -1 : indexOf(body, ("\r\n--" + boundary).getBytes(ISO_8859_1), headersEnd + 4);
            if (next < 0) {
                throw new Failure(400, "A multipart part is not closed");
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, ISO_8859_1);
            Part part = new Part();
            part.name = attribute(headers, "name");
            part.fileName = attribute(headers, "filename");
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            parts.put(part.name, part);
            start = next + 2;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = headers.indexOf(key);
        }
        return at < 0 ? null : headers.substring(at + key.length(), headers.indexOf('"', at + key.length()));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static class Part {
        String name;
        String fileName;
        String contentType;
        byte[] content;
    }

    /** What a handler answers: a status with a JSON value, raw bytes, or nothing. */
    static class Reply {
        final int status;
        final Object json;
        final byte[] bytes;
        final String contentType;
        final Map<String, String> headers = new LinkedHashMap<>();

        private Reply(int status, Object json, byte[] bytes, String contentType) {
            this.status = status;
            this.json = json;
            this.bytes = bytes;
            this.contentType = contentType;
        }

        static Reply json(int status, Object json) {
            return new Reply(status, json, null, "application/json; charset=utf-8");
        }

        static Reply ok(Object json) {
            return json(200, json);
        }

        static Reply empty(int status) {
            return new Reply(status, null, null, null);
        }

        static Reply bytes(String contentType, byte[] bytes) {
            return new Reply(200, null, bytes, contentType);
        }

        static Reply html(String html) {
            return bytes("text/html; charset=utf-8", html.getBytes(UTF_8));
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A refusal: the status and a message, sent as {"error": message} (or a JSON body of its own). */
    static class Failure extends RuntimeException {
        final int status;
        final Object body;

        Failure(int status, String message) {
            this(status, message, null);
        }

        Failure(int status, String message, Object body) {
            super(message);
            this.status = status;
            this.body = body;
        }
    }
}
