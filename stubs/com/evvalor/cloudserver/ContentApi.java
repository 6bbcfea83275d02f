/*
 * Stands in for the cloud service the app talks to: the "content" endpoints (premium store
 * content, media descriptions), the asset collection, uploaded images, thumbnails and the small
 * web pages of the local CloudServer.
 */
package com.evvalor.cloudserver;

import static com.evvalor.cloudserver.CloudServer.Access.DEVICE;
import static com.evvalor.cloudserver.CloudServer.Access.OPEN;
import static com.evvalor.cloudserver.CloudServer.Access.SIGNED_IN;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.evvalor.cloudserver.Call.Failure;
import com.evvalor.cloudserver.Call.Reply;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ContentApi {
    static final String COLLECTION = "coachseye";
    private static final int MAX_IMAGE_BYTES = 10 * 1024 * 1024;

    private final CloudServer server;
    private final CloudData data;

    ContentApi(CloudServer server) {
        this.server = server;
        this.data = server.data;
    }

    void register() {
        server.route("GET", "content/premium/{item}", SIGNED_IN, this::premiumBundle);
        server.route("GET", "content/packs/{zip}", OPEN, this::packZip);
        server.route("PATCH", "content/media/{file}", DEVICE, this::describeMedia);
        server.route("GET", "assets/{collection}", OPEN, this::assets);
        server.route("GET", "images/{image}", OPEN, this::image);
        server.route("GET", "thumbnails/{video}", OPEN, this::thumbnail);
        server.route("GET", "links/{name}", OPEN,
                call -> Reply.html(page(call.var("name"), "The " + call.var("name") + " page.")));
        for (String pattern : new String[]{"web", "web/{a}", "web/{a}/{b}", "web/{a}/{b}/{c}", "web/{a}/{b}/{c}/{d}"}) {
            server.route("GET", pattern, OPEN, this::webPage);
        }
    }

    /**
     * {"bundle": [{"url"}]}: one zip per content pack of the item (a bundle lists its packs). 404
     * for an unknown item or one without content, 403 when the user has not bought it.
     */
    private Reply premiumBundle(Call call) {
        CloudData.StoreItem item = data.storeItems.get(call.var("item"));
        if (item == null) {
            throw new Failure(404, "No store item " + call.var("item"));
        }
        if (!data.ownsItem(call.user, item.id)) {
            throw new Failure(403, item.id + " is not purchased");
        }
        List<CloudData.StoreItem> packs = new ArrayList<>();
        if (!item.videos.isEmpty()) {
            packs.add(item);
        }
        for (String included : item.includedItemIds) {
            CloudData.StoreItem pack = data.storeItems.get(included);
            if (pack != null && !pack.videos.isEmpty()) {
                packs.add(pack);
            }
        }
        if (packs.isEmpty()) {
            throw new Failure(404, item.id + " has no content to download");
        }
        ObjectNode reply = CloudData.JSON.createObjectNode();
        ArrayNode bundle = reply.putArray("bundle");
        for (CloudData.StoreItem pack : packs) {
            String key = CloudData.newId();
            data.downloadKeys.put(key, pack.id);
            bundle.addObject().put("url", server.getBaseUrl() + "content/packs/" + key + ".zip");
        }
        return Reply.ok(reply);
    }

    /** The zip of a content pack: content.json {"Videos": [{filename, premiumID, tags, title, thumbnail}]} and the files. */
    private Reply packZip(Call call) throws IOException {
        String zip = call.var("zip");
        String itemId = zip.endsWith(".zip") ? data.downloadKeys.get(zip.substring(0, zip.length() - 4)) : null;
        CloudData.StoreItem pack = itemId == null ? null : data.storeItems.get(itemId);
        if (pack == null) {
            throw new Failure(404, "No download " + zip);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            ArrayNode videos = CloudData.JSON.createArrayNode();
            for (int i = 0; i < pack.videos.size(); i++) {
                CloudData.PackVideo video = pack.videos.get(i);
                String file = "video" + (i + 1) + ".mp4";
                String thumbnail = "video" + (i + 1) + ".png";
                ObjectNode entry = videos.addObject();
                entry.put("filename", file);
                entry.put("premiumID", pack.id + "." + (i + 1));
                video.tags.forEach(entry.putArray("tags")::add);
                entry.put("title", video.title);
                entry.put("thumbnail", thumbnail);
                out.putNextEntry(new ZipEntry(file));
                out.write(Seed.videoBytes(pack.id + i, 4096));
                out.putNextEntry(new ZipEntry(thumbnail));
                out.write(png(160, 90, (pack.id + i).hashCode()));
            }
            out.putNextEntry(new ZipEntry("content.json"));
            ObjectNode manifest = CloudData.JSON.createObjectNode();
            manifest.set("Videos", videos);
            out.write(CloudData.JSON.writeValueAsBytes(manifest));
        }
        return Reply.bytes("application/zip", bytes.toByteArray());
    }

    /** {"description": text} sets the Description of every locker video made from the caller's file: 204. */
    private Reply describeMedia(Call call) {
        CloudData.FileEntry file = data.files.get(call.var("file"));
        if (file == null || !file.ownerId.equals(call.user.id)) {
            throw new Failure(404, "No file " + call.var("file"));
        }
        String description = call.jsonObject().path("description").asText(null);
        for (CloudData.Team team : data.teams.values()) {
            CloudData.Video video = team.videos.get(file.id);
            if (video != null) {
                video.description = description;
                video.modified = data.tick();
            }
        }
        return Reply.empty(204);
    }

    /**
     * [{AssetKey, Name, CollectionName, IsTextContent, Content, Start, End}]: "channels" (the
     * channel lists) and "All Tags" (each tag of the public videos with its video count). Any other
     * collection is empty.
     */
    private Reply assets(Call call) throws IOException {
        ArrayNode assets = CloudData.JSON.createArrayNode();
        if (COLLECTION.equals(call.var("collection"))) {
            assets.add(asset("channels", "channels", CloudData.JSON.writeValueAsString(data.channelLists)));
            assets.add(asset("all-tags", "All Tags", CloudData.JSON.writeValueAsString(tagCounts())));
        }
        return Reply.ok(assets);
    }

    private ObjectNode asset(String key, String name, String content) {
        long now = System.currentTimeMillis();
        ObjectNode asset = CloudData.JSON.createObjectNode();
        asset.put("AssetKey", key);
        asset.put("Name", name);
        asset.put("CollectionName", COLLECTION);
        asset.put("IsTextContent", true);
        asset.put("Content", content);
        asset.put("Start", CloudData.formatDate(now - 24L * 3600 * 1000));
        asset.put("End", CloudData.formatDate(now + 365L * 24 * 3600 * 1000));
        return asset;
    }

    /** [{DisplayLabel, NumVideos}] over the public videos, most used first. */
    private ArrayNode tagCounts() {
        Map<String, Integer> counts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (CloudData.Team team : data.teams.values()) {
            for (CloudData.Video video : team.videos.values()) {
                if (video.isPublic()) {
                    video.tags.values().forEach(tag -> counts.merge(tag, 1, Integer::sum));
                }
            }
        }
        ArrayNode tags = CloudData.JSON.createArrayNode();
        counts.entrySet().stream()
                .sorted((a, b) -> b.getValue() - a.getValue())
                .forEach(tag -> tags.addObject().put("DisplayLabel", tag.getKey()).put("NumVideos", tag.getValue()));
        return tags;
    }

    /** Keeps the first non-empty part of a multipart upload as an image; returns its URL. */
    static String storeImage(CloudServer server, Call call) {
        for (Call.Part part : call.parts().values()) {
            if (part.content.length == 0) {
                continue;
            }
            if (part.content.length > MAX_IMAGE_BYTES) {
                throw new Failure(413, "Images are limited to " + MAX_IMAGE_BYTES + " bytes");
            }
            CloudData.Image image = new CloudData.Image();
            image.id = CloudData.newId();
            image.bytes = part.content;
            String guessed = part.fileName == null ? null : URLConnection.guessContentTypeFromName(part.fileName);
            image.contentType = part.contentType != null && part.contentType.startsWith("image/") ? part.contentType
                    : guessed != null ? guessed : "image/jpeg";
            server.data.images.put(image.id, image);
            return server.getBaseUrl() + "images/" + image.id;
        }
        throw new Failure(400, "No image in the upload");
    }

    private Reply image(Call call) {
        CloudData.Image image = data.images.get(call.var("image"));
        if (image == null) {
            throw new Failure(404, "No image " + call.var("image"));
        }
        return Reply.bytes(image.contentType, image.bytes);
    }

    /** A solid PNG in a colour drawn from the video's id, for videos held here. */
    private Reply thumbnail(Call call) {
        String name = call.var("video");
        String id = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        for (CloudData.Team team : data.teams.values()) {
            if (team.videos.containsKey(id)) {
                return Reply.bytes("image/png", png(160, 90, id.hashCode()));
            }
        }
        throw new Failure(404, "No video " + id);
    }

    /**
     * The website's pages: web/home/signin?signintoken=&redirectUrl= signs in with a single-use
     * token (then redirects), web/join/{team}?signintoken= joins a locker, web/t/{team}/{media} is a
     * shared video's page (its text holds "TeamId" and "MediaId"); other paths show their name.
     */
    private Reply webPage(Call call) {
        List<String> path = call.path;
        String userId = call.param("signintoken") == null ? null : data.webSignInTokens.remove(call.param("signintoken"));
        CloudData.User user = userId == null ? call.user : data.users.get(userId);
        String title = path.size() > 1 ? String.join("/", path.subList(1, path.size())) : "home";
        if (path.size() == 3 && path.get(1).equals("home") && path.get(2).equals("signin")) {
            if (user == null) {
                throw new Failure(401, "The sign-in token is not valid");
            }
            String redirect = call.param("redirectUrl");
            if (redirect != null) {
                return Reply.empty(302).header("Location", redirect.startsWith("http") ? redirect
                        : server.getBaseUrl() + "web/" + (redirect.startsWith("/") ? redirect.substring(1) : redirect));
            }
            return Reply.html(page("Signed in", "Signed in as " + user.username + "."));
        }
        if (path.size() == 3 && path.get(1).equals("join")) {
            CloudData.Team team = data.teams.get(path.get(2));
            if (team == null || team.personal) {
                throw new Failure(404, "No locker " + path.get(2));
            }
            if (user == null) {
                return Reply.html(page("Join " + team.name, "Sign in to join the locker " + team.name + "."));
            }
            team.members.putIfAbsent(user.id, new CloudData.Membership(user.id, "member", data.tick()));
            return Reply.html(page("Joined " + team.name, user.username + " is a member of " + team.name + "."));
        }
        if (path.size() == 4 && path.get(1).equals("t")) {
            CloudData.Team team = data.teams.get(path.get(2));
            CloudData.Video video = team == null ? null : team.videos.get(path.get(3));
            if (video == null) {
                throw new Failure(404, "No video " + path.get(3));
            }
            return Reply.html(page(video.title, "<script>var video = {\"TeamId\":\"" + team.id + "\",\"MediaId\":\""
                    + video.id + "\"};</script><video src=\"" + server.getBaseUrl() + "files/" + video.id
                    + "/content\" controls></video>"));
        }
        return Reply.html(page(title, "The " + title + " page."));
    }

    private static String page(String title, String body) {
        String safeTitle = title.replace("&", "&amp;").replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + safeTitle + "</title></head><body><h1>"
                + safeTitle + "</h1><p>" + body + "</p></body></html>";
    }

    /** A solid-colour PNG of the given size. */
    static byte[] png(int width, int height, int seed) {
        int rgb = 0x404040 | (seed & 0xbfbfbf);
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, at = 0; y < height; y++) {
            raw[at++] = 0;
            for (int x = 0; x < width; x++) {
                raw[at++] = (byte) (rgb >> 16);
                raw[at++] = (byte) (rgb >> 8);
                raw[at++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] content) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(content);
        png.writeBytes(ByteBuffer.allocate(4).putInt(content.length).array());
        png.writeBytes(type.getBytes(UTF_8));
        png.writeBytes(content);
        png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
