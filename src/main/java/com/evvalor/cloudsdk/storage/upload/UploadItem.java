/*
 * Persistent record of one upload, stored as JSON and copied field by field by clone, so callers
 * get separate snapshots. Identity is _id alone. deserialize upgrades older JSON one step at a
 * time by stored version, filling fields from the old layout, and always stamps the result as
 * version 4.
 */
package com.evvalor.cloudsdk.storage.upload;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadItem implements Cloneable {

    /**
     * Current schema version; deserialize compares the stored value against it to choose which
     * migrations to run.
     */
    public int _version = 4;
    public int _id;
    public String guid;
    public String localPath;
    public String displayName;
    public int chunkSize;
    public String tinyUrl;
    public int status;
    public String uploadMetadata;
    public int retryCount;
    public String hash;

    public UploadItem() {
        _id = -1;
        guid = "";
        localPath = null;
        chunkSize = 0;
        tinyUrl = "";
        status = 2;
        uploadMetadata = "";
        retryCount = 0;
    }

    @Override
    public UploadItem clone() {
        UploadItem u = new UploadItem();
        u._version = _version;
        u._id = _id;
        u.guid = guid;
        u.localPath = localPath;
        u.displayName = displayName;
        u.chunkSize = chunkSize;
        u.tinyUrl = tinyUrl;
        u.status = status;
        u.uploadMetadata = uploadMetadata;
        u.retryCount = retryCount;
        u.hash = hash;
        return u;
    }

    public String serialize() {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Returns null if Jackson cannot write the object, after printing the stack trace.
            return mapper.writeValueAsString(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static UploadItem deserialize(String json) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // Parses the text twice: as a tree to read old fields the class lacks, such as completed
        // and postUploadMetadata, and into the object, where the annotation makes unknown fields
        // ignored.
        JsonNode jNode = mapper.readTree(mapper.getFactory().createParser(json));
        UploadItem item = mapper.readValue(json, UploadItem.class);

        // Throws NullPointerException if the JSON has no _version. Example: version 1 runs all
        // three migrations, version 3 only the hash one.
        int version = jNode.get("_version").asInt();
        if (version < 2) {
            migrateStatus(jNode, item);
        }
        if (version < 3) {
            migrateUploadMetadata(jNode, item);
        }
        if (version < 4) {
            migrateHash(item);
        }
        item._version = 4;
        return item;
    }

    @Override
    public int hashCode() {
        return _id;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UploadItem) {
            return _id == ((UploadItem)o)._id;
        }
        return false;
    }

    private static void migrateUploadMetadata(JsonNode jNode, UploadItem item) {
        item.uploadMetadata = jNode.get("postUploadMetadata").asText();
    }

    private static void migrateStatus(JsonNode jNode, UploadItem item) {
        if(jNode.get("completed").asBoolean()) {
            item.status = 3;
        } else {
            item.status = 1;
        }
    }

    private static void migrateHash(UploadItem item) {
        // Takes the last path segment of the short URL, so "x/y/abc" gives "abc"; a URL without
        // slashes is used whole.
        if (!Strings.isNullOrEmpty(item.tinyUrl)) {
            String[] split = item.tinyUrl.split("/");
            item.hash = split[split.length - 1];
        }
    }
}
