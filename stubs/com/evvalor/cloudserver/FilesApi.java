/*
 * Stands in for the cloud service the app talks to: the chunked file upload ("files" endpoints)
 * of the local CloudServer, which keeps each file's chunks in memory and counts them against the
 * owner's storage.
 */
package com.evvalor.cloudserver;

import static com.evvalor.cloudserver.CloudServer.Access.DEVICE;
import static com.evvalor.cloudserver.CloudServer.Access.OPEN;

import com.evvalor.cloudserver.Call.Failure;
import com.evvalor.cloudserver.Call.Reply;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

class FilesApi {
    private final CloudServer server;
    private final CloudData data;

    FilesApi(CloudServer server) {
        this.server = server;
        this.data = server.data;
    }

    void register() {
        server.route("POST", "files", DEVICE, this::create);
        server.route("GET", "files/{file}", DEVICE, call -> Reply.ok(info(file(call))));
        server.route("PUT", "files/{file}", DEVICE, this::putChunks);
        server.route("POST", "files/{file}/complete", DEVICE, this::complete);
        server.route("POST", "files/{file}/process", DEVICE, this::process);
        server.route("GET", "files/{file}/content", OPEN, this::content);
    }

    /**
     * {fileName, sharedStorageId?} → 200 {fileId, fileUri}. A shared storage id must be the user's
     * own, their organization's, or that of a locker they belong to (403 otherwise).
     */
    private Reply create(Call call) {
        ObjectNode body = call.jsonObject();
        String name = body.path("fileName").asText(null);
        if (UserApi.isBlank(name)) {
            throw new Failure(400, "fileName is required");
        }
        String storageId = body.path("sharedStorageId").asText(call.user.id);
        if (!mayStoreIn(call.user, storageId)) {
            throw new Failure(403, "No access to storage " + storageId);
        }
        CloudData.FileEntry file = new CloudData.FileEntry();
        file.id = "f-" + CloudData.newId();
        file.name = name;
        file.ownerId = call.user.id;
        file.storageId = storageId;
        file.created = data.tick();
        data.files.put(file.id, file);
        ObjectNode reply = CloudData.JSON.createObjectNode();
        reply.put("fileId", file.id);
        reply.put("fileUri", server.getBaseUrl() + "files/" + file.id);
        return Reply.ok(reply);
    }

    private boolean mayStoreIn(CloudData.User user, String storageId) {
        if (storageId.equals(user.id) || storageId.equals(user.orgId)) {
            return true;
        }
        for (CloudData.Team team : data.teams.values()) {
            if (storageId.equals(team.orgId) && team.members.containsKey(user.id)) {
                return true;
            }
        }
        return false;
    }

    /** The caller's file in the path (404 for anyone else's). */
    private CloudData.FileEntry file(Call call) {
        CloudData.FileEntry file = data.files.get(call.var("file"));
        if (file == null || !file.ownerId.equals(call.user.id)) {
            throw new Failure(404, "No file " + call.var("file"));
        }
        return file;
    }

    /** {fileId, isComplete, contentUri, uploadedChunks: [{index, sizeInBytes}]} */
    private ObjectNode info(CloudData.FileEntry file) {
        ObjectNode info = CloudData.JSON.createObjectNode();
        info.put("fileId", file.id);
        info.put("isComplete", file.complete);
        info.put("contentUri", file.complete ? server.getBaseUrl() + "files/" + file.id + "/content" : null);
        ArrayNode chunks = info.putArray("uploadedChunks");
        file.chunks.forEach((index, bytes) -> chunks.addObject().put("index", index).put("sizeInBytes", bytes.length));
        return info;
    }

    /**
     * Multipart parts named chunkData.{index} → 204. 409 once the file is complete; 507 when the
     * chunks would take the storage past its limit.
     */
    private Reply putChunks(Call call) {
        CloudData.FileEntry file = file(call);
        if (file.complete) {
            throw new Failure(409, "File " + file.id + " is already complete");
        }
        Map<Integer, byte[]> received = new TreeMap<>();
        for (Call.Part part : call.parts().values()) {
            if (part.name == null || !part.name.matches("chunkData\\.\\d+")) {
                throw new Failure(400, "Unexpected part " + part.name);
            }
            received.put(Integer.parseInt(part.name.substring(10)), part.content);
        }
        long added = 0;
        for (Map.Entry<Integer, byte[]> chunk : received.entrySet()) {
            byte[] old = file.chunks.get(chunk.getKey());
            added += chunk.getValue().length - (old == null ? 0 : old.length);
        }
        CloudData.User owner = data.storageOwner(file.storageId);
        if (owner != null && data.storageUsedBy(owner) + added > owner.storageLimit) {
            throw new Failure(507, "Storage full");
        }
        file.chunks.putAll(received);
        return Reply.empty(204);
    }

    /**
     * {expectedChunks: [{index, sizeInBytes}]} → 201 when every expected chunk is stored at that
     * size (the file is then complete); otherwise 409 {missingChunks: [...]}. A stored chunk of
     * another size counts as missing and is dropped.
     */
    private Reply complete(Call call) {
        CloudData.FileEntry file = file(call);
        JsonNode expected = call.json().get("expectedChunks");
        if (expected == null || !expected.isArray()) {
            throw new Failure(400, "expectedChunks must be a list");
        }
        Map<Integer, Integer> sizes = new TreeMap<>();
        ArrayNode missing = CloudData.JSON.createArrayNode();
        for (JsonNode chunk : expected) {
            int index = chunk.path("index").asInt(-1);
            int size = chunk.path("sizeInBytes").asInt(-1);
            if (index < 0 || size < 0) {
                throw new Failure(400, "Each expected chunk needs an index and sizeInBytes");
            }
            sizes.put(index, size);
            byte[] stored = file.chunks.get(index);
            if (stored == null || stored.length != size) {
                file.chunks.remove(index);
                missing.addObject().put("index", index).put("sizeInBytes", size);
            }
        }
        if (missing.size() > 0) {
            ObjectNode reply = CloudData.JSON.createObjectNode();
            reply.set("missingChunks", missing);
            return Reply.json(409, reply);
        }
        for (Iterator<Integer> stored = file.chunks.keySet().iterator(); stored.hasNext(); ) {
            if (!sizes.containsKey(stored.next())) {
                stored.remove();
            }
        }
        file.complete = true;
        return Reply.json(201, info(file));
    }

    /** {"type": "encode", "values": {"outputType": ...}} → 202 for a complete file (409 before). */
    private Reply process(Call call) {
        CloudData.FileEntry file = file(call);
        JsonNode job = call.json();
        if (!"encode".equals(job.path("type").asText())) {
            throw new Failure(400, "Only the encode job is known");
        }
        if (!file.complete) {
            throw new Failure(409, "File " + file.id + " is not complete");
        }
        file.processed = true;
        ObjectNode reply = CloudData.JSON.createObjectNode();
        reply.put("fileId", file.id);
        reply.put("type", "encode");
        reply.put("outputType", job.path("values").path("outputType").asText("video/mp4"));
        return Reply.json(202, reply);
    }

    /** The bytes of a complete file (no sign-in: players and download managers fetch it). */
    private Reply content(Call call) {
        CloudData.FileEntry file = data.files.get(call.var("file"));
        if (file == null || !file.complete) {
            throw new Failure(404, "No content for " + call.var("file"));
        }
        String type = URLConnection.guessContentTypeFromName(file.name);
        return Reply.bytes(type == null ? "video/mp4" : type, file.content());
    }
}
