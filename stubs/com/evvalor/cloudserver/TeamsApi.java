/*
 * Stands in for the cloud service the app talks to: the team locker endpoints ("teams" and
 * "organization") of the local CloudServer: lockers, their members, and the videos in them.
 */
package com.evvalor.cloudserver;

import static com.evvalor.cloudserver.CloudServer.Access.DEVICE;
import static com.evvalor.cloudserver.CloudServer.Access.SIGNED_IN;

import com.evvalor.cloudserver.Call.Failure;
import com.evvalor.cloudserver.Call.Reply;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class TeamsApi {
    private final CloudServer server;
    private final CloudData data;
    private final Views views;

    TeamsApi(CloudServer server) {
        this.server = server;
        this.data = server.data;
        this.views = new Views(server);
    }

    void register() {
        server.route("GET", "teams", DEVICE, this::lockers);
        server.route("POST", "teams", DEVICE, this::createLocker);
        server.route("GET", "teams/{team}", DEVICE, call -> Reply.ok(views.locker(team(call))));
        server.route("PATCH", "teams/{team}", DEVICE, this::updateLocker);
        server.route("DELETE", "teams/{team}", DEVICE, this::deleteLocker);
        server.route("POST", "teams/{team}/logoImage", DEVICE, this::uploadImage);
        server.route("POST", "teams/{team}/bannerImage", DEVICE, this::uploadImage);
        server.route("DELETE", "teams/{team}/members/{member}", DEVICE, this::removeMember);
        server.route("DELETE", "organization/{org}/members/{member}", DEVICE, this::removeOrganizationMember);
        server.route("GET", "teams/{team}/locker", DEVICE, this::videos);
        server.route("POST", "teams/{team}/locker", DEVICE, this::addVideo);
        server.route("DELETE", "teams/{team}/locker", DEVICE, this::removeVideos);
        server.route("GET", "teams/{team}/locker/id_list", DEVICE, this::videoIds);
        server.route("GET", "teams/{team}/locker/changes", DEVICE, this::changes);
        server.route("GET", "teams/{team}/locker/{media}", DEVICE, call -> Reply.ok(views.video(video(call), true)));
        server.route("PATCH", "teams/{team}/locker/{media}", DEVICE, this::updateVideo);
        server.route("DELETE", "teams/{team}/locker/{media}", DEVICE, this::removeVideo);
        server.route("POST", "teams/{team}/locker/{media}/view", SIGNED_IN, this::recordView);
    }

    /** A new locker owned by the given user; a personal one has the user's id as its own. */
    static CloudData.Team newTeam(CloudServer server, String id, String orgId, String name, CloudData.User owner,
                                  boolean personal) {
        CloudData.Team team = new CloudData.Team();
        team.id = id;
        team.orgId = orgId;
        team.name = name;
        team.personal = personal;
        team.inviteUrl = server.getBaseUrl() + "web/join/" + id;
        team.members.put(owner.id, new CloudData.Membership(owner.id, "owner", server.data.tick()));
        server.data.teams.put(id, team);
        return team;
    }

    /** The locker in the path, which the signed-in user must be a member of (404 otherwise). */
    private CloudData.Team team(Call call) {
        CloudData.Team team = data.teams.get(call.var("team"));
        if (team == null || !team.members.containsKey(call.user.id)) {
            throw new Failure(404, "No locker " + call.var("team"));
        }
        return team;
    }

    private CloudData.Team ownedTeam(Call call) {
        CloudData.Team team = team(call);
        if (!call.user.id.equals(team.ownerId())) {
            throw new Failure(403, "Only the locker's owner may change it");
        }
        return team;
    }

    private CloudData.Video video(Call call) {
        CloudData.Video video = team(call).videos.get(call.var("media"));
        if (video == null) {
            throw new Failure(404, "No video " + call.var("media") + " in locker " + call.var("team"));
        }
        return video;
    }

    /** The owner of the locker and the video's uploader may change or remove it. */
    private CloudData.Video editableVideo(Call call) {
        CloudData.Video video = video(call);
        checkMayEdit(call, data.teams.get(video.teamId), video);
        return video;
    }

    private static void checkMayEdit(Call call, CloudData.Team team, CloudData.Video video) {
        if (!call.user.id.equals(video.ownerId) && !call.user.id.equals(team.ownerId())) {
            throw new Failure(403, "Only the uploader or the locker's owner may change video " + video.id);
        }
    }

    private Reply lockers(Call call) {
        ArrayNode lockers = CloudData.JSON.createArrayNode();
        for (CloudData.Team team : data.teams.values()) {
            if (team.members.containsKey(call.user.id)) {
                lockers.add(views.locker(team));
            }
        }
        return Reply.ok(lockers);
    }

    /** Locker JSON (name required) → 201 Locker; 409 when the organization has a locker of that name. */
    private Reply createLocker(Call call) {
        ObjectNode body = call.jsonObject();
        String name = body.path("name").asText(null);
        if (UserApi.isBlank(name)) {
            throw new Failure(400, "name is required");
        }
        if (call.user.orgId == null) {
            call.user.orgId = "org-" + CloudData.newId();
        }
        checkNameFree(call.user.orgId, name, null);
        CloudData.Team team = newTeam(server, "team-" + CloudData.newId(), call.user.orgId, name, call.user, false);
        team.logoImageUrl = body.path("logoImageUrl").asText(null);
        team.bannerImageUrl = body.path("bannerImageUrl").asText(null);
        return Reply.json(201, views.locker(team));
    }

    private void checkNameFree(String orgId, String name, CloudData.Team except) {
        for (CloudData.Team other : data.teams.values()) {
            if (other != except && !other.personal && orgId.equals(other.orgId) && name.equals(other.name)) {
                throw new Failure(409, "A locker named " + name + " exists");
            }
        }
    }

    /** Changes name, logoImageUrl and bannerImageUrl; the owner's personal locker keeps its name. */
    private Reply updateLocker(Call call) {
        CloudData.Team team = ownedTeam(call);
        ObjectNode body = call.jsonObject();
        String name = body.path("name").asText(null);
        if (name != null && !name.equals(team.name)) {
            if (team.personal) {
                throw new Failure(403, "A personal locker cannot be renamed");
            }
            if (UserApi.isBlank(name)) {
                throw new Failure(400, "name cannot be blank");
            }
            checkNameFree(team.orgId, name, team);
            team.name = name;
        }
        if (body.has("logoImageUrl")) {
            team.logoImageUrl = body.get("logoImageUrl").asText(null);
        }
        if (body.has("bannerImageUrl")) {
            team.bannerImageUrl = body.get("bannerImageUrl").asText(null);
        }
        return Reply.ok(views.locker(team));
    }

    private Reply deleteLocker(Call call) {
        CloudData.Team team = ownedTeam(call);
        if (team.personal) {
            throw new Failure(403, "A personal locker cannot be deleted");
        }
        data.teams.remove(team.id);
        return Reply.empty(204);
    }

    /** A multipart image → {"urls": [url]}, which becomes the locker's logo or banner. */
    private Reply uploadImage(Call call) {
        CloudData.Team team = ownedTeam(call);
        String url = ContentApi.storeImage(server, call);
        if ("logoImage".equals(call.path.get(2))) {
            team.logoImageUrl = url;
        } else {
            team.bannerImageUrl = url;
        }
        return Reply.ok(Map.of("urls", List.of(url)));
    }

    /** The owner may remove anyone but themself (403); a member may leave. */
    private Reply removeMember(Call call) {
        CloudData.Team team = team(call);
        CloudData.User member = data.findUser(call.var("member"));
        if (member == null || !team.members.containsKey(member.id)) {
            throw new Failure(404, call.var("member") + " is not a member");
        }
        checkMayRemove(call, team.ownerId(), member);
        team.members.remove(member.id);
        return Reply.empty(204);
    }

    /** Removes the member from every locker of the organization. */
    private Reply removeOrganizationMember(Call call) {
        String orgId = call.var("org");
        CloudData.User member = data.findUser(call.var("member"));
        CloudData.User owner = data.storageOwner(orgId);
        List<CloudData.Team> teams = new ArrayList<>();
        for (CloudData.Team team : data.teams.values()) {
            if (!team.personal && orgId.equals(team.orgId) && member != null && team.members.containsKey(member.id)) {
                teams.add(team);
            }
        }
        if (teams.isEmpty()) {
            throw new Failure(404, call.var("member") + " is not a member of " + orgId);
        }
        checkMayRemove(call, owner == null ? null : owner.id, member);
        for (CloudData.Team team : teams) {
            team.members.remove(member.id);
        }
        return Reply.empty(204);
    }

    private static void checkMayRemove(Call call, String ownerId, CloudData.User member) {
        if (member.id.equals(ownerId)) {
            throw new Failure(403, "The owner cannot be removed");
        }
        if (!call.user.id.equals(ownerId) && !call.user.id.equals(member.id)) {
            throw new Failure(403, "Only the owner may remove other members");
        }
    }

    /** [TeamVideoItem], newest first, paged by take, direction and from (an Id). */
    private Reply videos(Call call) {
        List<CloudData.Video> videos = new ArrayList<>(team(call).videos.values());
        videos.sort(ListsApi.NEWEST_FIRST);
        ArrayNode items = CloudData.JSON.createArrayNode();
        for (CloudData.Video video : ListsApi.select(videos, call, ListsApi.MAX_PAGE_SIZE).items) {
            items.add(views.video(video, true));
        }
        return Reply.ok(items);
    }

    private Reply videoIds(Call call) {
        return Reply.ok(team(call).videos.keySet());
    }

    /** {"id": TeamVideoItem} for videos added or changed after sinceMs, {"id": null} for those removed. */
    private Reply changes(Call call) {
        CloudData.Team team = team(call);
        Long since = call.longParam("sinceMs");
        if (since == null) {
            throw new Failure(400, "sinceMs is required");
        }
        ObjectNode changes = CloudData.JSON.createObjectNode();
        for (CloudData.Video video : team.videos.values()) {
            if (video.modified > since) {
                changes.set(video.id, views.video(video, true));
            }
        }
        team.removed.forEach((id, removedAt) -> {
            if (removedAt > since) {
                changes.putNull(id);
            }
        });
        return Reply.ok(changes);
    }

    /**
     * {"mediaId": fileId} → 201 TeamVideoItem, or 409 with the item already in the locker. The file
     * must be the caller's and completely uploaded.
     */
    private Reply addVideo(Call call) {
        CloudData.Team team = team(call);
        String mediaId = call.jsonObject().path("mediaId").asText(null);
        CloudData.FileEntry file = mediaId == null ? null : data.files.get(mediaId);
        if (file == null || !file.ownerId.equals(call.user.id)) {
            throw new Failure(404, "No file " + mediaId);
        }
        if (!file.complete) {
            throw new Failure(400, "The upload of " + mediaId + " is not complete");
        }
        CloudData.Video existing = team.videos.get(mediaId);
        if (existing != null) {
            return Reply.json(409, views.video(existing, true));
        }
        CloudData.Video video = new CloudData.Video();
        video.id = mediaId;
        video.teamId = team.id;
        video.ownerId = call.user.id;
        video.title = file.name;
        video.privacy = team.personal ? "private" : "team";
        video.uploaded = data.tick();
        video.recorded = file.created;
        video.modified = video.uploaded;
        team.videos.put(video.id, video);
        team.removed.remove(video.id);
        return Reply.json(201, views.video(video, true));
    }

    /** A JSON list of ids (a DELETE with a body) → 204; 404 when none of them is in the locker. */
    private Reply removeVideos(Call call) {
        CloudData.Team team = team(call);
        JsonNode ids = call.json();
        if (!ids.isArray()) {
            throw new Failure(400, "A JSON list of video ids is required");
        }
        List<CloudData.Video> videos = new ArrayList<>();
        for (JsonNode id : ids) {
            CloudData.Video video = team.videos.get(id.asText());
            if (video != null) {
                checkMayEdit(call, team, video);
                videos.add(video);
            }
        }
        if (videos.isEmpty()) {
            throw new Failure(404, "None of " + ids + " is in locker " + team.id);
        }
        for (CloudData.Video video : videos) {
            remove(team, video);
        }
        return Reply.empty(204);
    }

    private Reply removeVideo(Call call) {
        CloudData.Video video = editableVideo(call);
        remove(data.teams.get(video.teamId), video);
        return Reply.empty(204);
    }

    private void remove(CloudData.Team team, CloudData.Video video) {
        team.videos.remove(video.id);
        team.removed.put(video.id, data.tick());
    }

    /**
     * Applies Title, Description, Privacy (private, team or public), IsReview and Tags (a list of
     * {tagId, label} or of labels; a tag without an id gets one from its label).
     */
    private Reply updateVideo(Call call) {
        CloudData.Video video = editableVideo(call);
        ObjectNode body = call.jsonObject();
        if (body.has("Title")) {
            video.title = body.get("Title").asText(null);
        }
        if (body.has("Description")) {
            video.description = body.get("Description").asText(null);
        }
        if (body.hasNonNull("Privacy")) {
            String privacy = body.get("Privacy").asText().toLowerCase(Locale.US);
            if (!List.of("private", "team", "public").contains(privacy)) {
                throw new Failure(400, "Privacy must be private, team or public");
            }
            video.privacy = privacy;
        }
        if (body.hasNonNull("IsReview")) {
            video.review = body.get("IsReview").asBoolean();
        }
        if (body.has("Tags")) {
            setTags(video, body.get("Tags"));
        }
        video.modified = data.tick();
        return Reply.ok(views.video(video, true));
    }

    static void setTags(CloudData.Video video, JsonNode tags) {
        video.tags.clear();
        if (tags == null || tags.isNull()) {
            return;
        }
        if (!tags.isArray()) {
            throw new Failure(400, "Tags must be a list");
        }
        for (JsonNode tag : tags) {
            String label = tag.isObject() ? tag.path("label").asText(null) : tag.asText(null);
            if (UserApi.isBlank(label)) {
                throw new Failure(400, "A tag needs a label");
            }
            String id = tag.isObject() && tag.hasNonNull("tagId") ? tag.get("tagId").asText()
                    : label.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-");
            video.tags.put(id, label.trim());
        }
    }

    /** Counts a view of a locker video (members) or of a public video (anyone signed in): 204. */
    private Reply recordView(Call call) {
        CloudData.Team team = data.teams.get(call.var("team"));
        CloudData.Video video = team == null ? null : team.videos.get(call.var("media"));
        if (video == null || !(video.isPublic() || team.members.containsKey(call.user.id))) {
            throw new Failure(404, "No video " + call.var("media"));
        }
        video.views++;
        return Reply.empty(204);
    }
}
