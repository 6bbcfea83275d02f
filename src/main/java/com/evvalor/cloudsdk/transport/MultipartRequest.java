/*
 * Streams a multipart/form-data body in chunked mode. Calls must run in order: execute opens the
 * connection and writes one text part per param, addFile then writes each file part, and finish
 * writes the closing boundary and checks for a 401. All parts share the boundary from one
 * BoundaryGenerator, and hasParts records whether any part was written.
 */
package com.evvalor.cloudsdk.transport;

import com.google.common.base.Strings;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.storage.upload.TaskManager;

import java.net.URLConnection;
import java.util.Map;

public final class MultipartRequest extends Request {

    protected final HttpRequest request;
    private boolean hasParts = false;
    private BoundaryProvider boundary = new BoundaryGenerator();
    /**
     * Chunk size comes from the upload TaskManager singleton at construction.
     */
    private int chunkSize = TaskManager.getInstance().getChunkSize();

    public MultipartRequest(String url) {
        this(url, HttpRequest.HttpMethod.POST);
    }

    public MultipartRequest(String url, HttpRequest.HttpMethod method) {
        request = new HttpRequest(url, method);
    }

    @Override
    public void execute() {
        request.prepare("multipart/form-data; boundary=" + boundary.getBoundary(), headers.entrySet());
        connection = request.getConnection();
        // Chunked streaming must be enabled before any write, so the body is sent without a
        // Content-Length header.
        connection.setChunkedStreamingMode(chunkSize);

        for (Map.Entry<String, String> param : params.entrySet()) {
            request.write(textPart(param.getKey(), param.getValue()));
            hasParts = true;
        }
    }

    public void addFile(String name, String filename, byte[] bytes, int offset, int len) {
        request.write(filePart(name, filename));
        request.write(bytes, offset, len);
        // CRLF ends the file bytes so the next boundary starts on its own line.
        request.write("\r\n");

        hasParts = true;
    }

    public void finish() throws NotAuthorizedException {
        // With no parts written, no closing boundary is sent.
        if (hasParts) {
            request.write(closingBoundary());
        }
        checkAuthorized();
    }

    private String textPart(String name, String value) {
        LineBuilder builder = new LineBuilder();
        builder.append("--", boundary.getBoundary());
        builder.append("Content-Disposition: form-data; name=\"", name, "\"");
        builder.append("Content-Type: text/plain; charset=", "UTF-8");
        builder.append("Content-Transfer-Encoding: 8bit");
        // The blank line separates part headers from the value, which itself ends in CRLF.
        builder.append();
        builder.append(value);
        return builder.build();
    }

    private String closingBoundary() {
        LineBuilder builder = new LineBuilder();
        builder.append("--", boundary.getBoundary(), "--");
        return builder.build();
    }

    private String filePart(String name, String filename) {
        String contentType = guessContentType(filename);
        LineBuilder builder = new LineBuilder();
        builder.append("--", boundary.getBoundary());
        builder.append("Content-Disposition: form-data; name=\"", name, "\"; filename=\"", filename, "\"");
        builder.append("Content-Type: ", contentType);
        builder.append("Content-Transfer-Encoding: binary");
        builder.append();
        return builder.build();
    }

    private String guessContentType(String file) {
        String type = null;
        if (file != null) {
            type = URLConnection.guessContentTypeFromName(file);
        }

        // A null filename or an unrecognised extension falls back to application/octet-stream.
        if (Strings.isNullOrEmpty(type)) {
            type = "application/octet-stream";
        }

        return type;
    }
}
