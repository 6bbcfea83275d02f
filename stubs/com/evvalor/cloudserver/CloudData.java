/*
 * Stands in for the cloud service the app talks to (its accounts, lockers, videos, files, store
 * content and assets): the in-memory data that the local CloudServer keeps.
 */
package com.evvalor.cloudserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Everything the server holds. Handlers work on it under its own lock, one request at a time.
 */
class CloudData {
    static final ObjectMapper JSON = new ObjectMapper();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Single-use tokens for signing in to the web pages. */
    final Map<String, String> webSignInTokens = new LinkedHashMap<>();
    final Map<String, Team> teams = new LinkedHashMap<>();
    final Map<String, FileEntry> files = new LinkedHashMap<>();
    final Map<String, Image> images = new LinkedHashMap<>();
    final Map<String, StoreItem> storeItems = new LinkedHashMap<>();
    /** Download key → store item id, handed out with a content bundle. */
    final Map<String, String> downloadKeys = new LinkedHashMap<>();
    /** The "channels" asset: a list of channel lists. */
    ArrayNode channelLists = JSON.createArrayNode();
    private long lastTick;

    /** Milliseconds, strictly increasing, so changes can be asked for "since" a returned time. */
    long tick() {
        lastTick = Math.max(lastTick + 1, System.currentTimeMillis());
        return lastTick;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    static String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** By id, sign-in name, e-mail or profile username; null when none matches. */
    User findUser(String key) {
        if (key == null) {
            return null;
        }
        User byId = users.get(key);
        if (byId != null) {
            return byId;
        }
        for (User user : users.values()) {
            if (key.equalsIgnoreCase(user.username) || key.equalsIgnoreCase(user.email)
                    || key.equalsIgnoreCase(user.profileUsername())) {
                return user;
            }
        }
        return null;
    }

    /** Bytes held by the files stored under the given storage id (a user's id or an organization). */
    long storageUsed(String storageId) {
        long used = 0;
        for (FileEntry file : files.values()) {
            if (storageId.equals(file.storageId)) {
                used += file.size();
            }
        }
        return used;
    }

    /** The user whose storage limit covers the given storage id: the user or the organization's owner. */
    User storageOwner(String storageId) {
        User user = users.get(storageId);
        if (user != null) {
            return user;
        }
        for (User candidate : users.values()) {
            if (storageId.equals(candidate.orgId)) {
                return candidate;
            }
        }
        return null;
    }

    /** Bytes counted against a user's limit: personal files plus those of the organization they own. */
    long storageUsedBy(User user) {
        return storageUsed(user.id) + (user.orgId == null ? 0 : storageUsed(user.orgId));
    }

    boolean ownsItem(User user, String itemId) {
        for (JsonNode purchase : user.purchases) {
            String bought = purchase.path("productId").asText();
            StoreItem boughtItem = storeItems.get(bought);
            if (bought.equals(itemId) || (boughtItem != null && boughtItem.includedItemIds.contains(itemId))) {
                return true;
            }
        }
        return false;
    }

    static class User {
        String id;
        String username;
        String password;
        String email;
        String firstName;
        String lastName;
        /** The saved profile, null until the user saves one. */
        ObjectNode profile;
        /** The last uploaded profile image. */
        String pictureUrl;
        String accountType = "free";
        /** True while the account is on a trial (see TrialsApi). */
        boolean onTrial;
        String term = "";
        long payPeriodStart;
        long expiration;
        boolean willRenew;
        /** The organization whose storage the user shares (sharedStorageId), or null. */
        String orgId;
        long storageLimit = 2L * 1024 * 1024 * 1024;
        int deviceLimit = 3;
        int memberSlotLimit = 0;
        final Map<String, ObjectNode> devices = new LinkedHashMap<>();
        final List<JsonNode> purchases = new ArrayList<>();

        String profileUsername() {
            return profile == null ? null : profile.path("username").asText(null);
        }

        String displayFirstName() {
            return profile != null && profile.hasNonNull("firstName") ? profile.get("firstName").asText() : firstName;
        }

        String displayLastName() {
            return profile != null && profile.hasNonNull("lastName") ? profile.get("lastName").asText() : lastName;
        }

        String pictureUrl() {
            return profile != null && profile.hasNonNull("profilePictureUrl")
                    ? profile.get("profilePictureUrl").asText() : pictureUrl;
        }

        boolean isPaid() {
            return !"free".equals(accountType) && (expiration == 0 || expiration > System.currentTimeMillis());
        }
    }

    static class Session {
        String token;
        String userId;
        /** The device the token was issued to, or null when none was named at sign-in. */
        String deviceId;
    }

    static class Team {
        String id;
        String orgId;
        String name;
        String logoImageUrl;
        String bannerImageUrl;
        String inviteUrl;
        /** A user's own locker: its id is the user's id. */
        boolean personal;
        final Map<String, Membership> members = new LinkedHashMap<>();
        final Map<String, Video> videos = new LinkedHashMap<>();
        /** Media id → time of removal, for the changes feed. */
        final Map<String, Long> removed = new LinkedHashMap<>();

        String ownerId() {
            for (Membership membership : members.values()) {
                if ("owner".equals(membership.status)) {
                    return membership.userId;
                }
            }
            return null;
        }
    }

    static class Membership {
        String userId;
        String status;
        long joined;

        Membership(String userId, String status, long joined) {
            this.userId = userId;
            this.status = status;
            this.joined = joined;
        }
    }

    static class Video {
        /** The media id: the id of the file it was made from. */
        String id;
        String teamId;
        String ownerId;
        String title;
        String description;
        String privacy = "team";
        long uploaded;
        long recorded;
        long modified;
        int views;
        int likes;
        boolean review;
        boolean featured;
        /** Tag id → label, in the order given. */
        final Map<String, String> tags = new LinkedHashMap<>();

        boolean isPublic() {
            return "public".equalsIgnoreCase(privacy);
        }

        boolean hasTag(String label) {
            for (String tag : tags.values()) {
                if (tag.equalsIgnoreCase(label)) {
                    return true;
                }
            }
            return false;
        }
    }

    static class FileEntry {
        String id;
        String name;
        String ownerId;
        String storageId;
        final TreeMap<Integer, byte[]> chunks = new TreeMap<>();
        boolean complete;
        boolean processed;
        long created;

        long size() {
            long size = 0;
            for (byte[] chunk : chunks.values()) {
                size += chunk.length;
            }
            return size;
        }

        byte[] content() {
            byte[] content = new byte[(int) size()];
            int at = 0;
            for (byte[] chunk : chunks.values()) {
                System.arraycopy(chunk, 0, content, at, chunk.length);
                at += chunk.length;
            }
            return content;
        }
    }

    static class Image {
        String id;
        String contentType;
        byte[] bytes;
    }

    static class StoreItem {
        String id;
        String name;
        final List<String> includedItemIds = new ArrayList<>();
        /** The videos of a content pack: each has a title and tags. */
        final List<PackVideo> videos = new ArrayList<>();
    }

    static class PackVideo {
        String title;
        List<String> tags;

        PackVideo(String title, List<String> tags) {
            this.title = title;
            this.tags = tags;
        }
    }
}
