/*
 * Stands in for the cloud service the app talks to: the public video lists ("lists" endpoints)
 * of the local CloudServer, with the paging and tag search that lists and lockers share.
 */
package com.evvalor.cloudserver;

import static com.evvalor.cloudserver.CloudServer.Access.OPEN;

import com.evvalor.cloudserver.Call.Failure;
import com.evvalor.cloudserver.Call.Reply;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * GET lists/public (newest first), lists/mostviewed (most views first) and
 * lists/featured_content (the featured videos, newest first): public videos of every locker.
 */
class ListsApi {
    static final Comparator<CloudData.Video> NEWEST_FIRST = Comparator
            .comparingLong((CloudData.Video video) -> video.uploaded).reversed()
            .thenComparing(video -> video.id);
    static final Comparator<CloudData.Video> MOST_VIEWED = Comparator
            .comparingInt((CloudData.Video video) -> video.views).reversed()
            .thenComparing(NEWEST_FIRST);
    static final int PAGE_SIZE = 30;
    static final int MAX_PAGE_SIZE = 200;

    private final CloudServer server;
    private final Views views;

    ListsApi(CloudServer server) {
        this.server = server;
        this.views = new Views(server);
    }

    void register() {
        server.route("GET", "lists/{list}", OPEN, this::list);
    }

    private Reply list(Call call) {
        String list = call.var("list");
        List<CloudData.Video> videos = new ArrayList<>();
        for (CloudData.Team team : server.data.teams.values()) {
            for (CloudData.Video video : team.videos.values()) {
                if (video.isPublic() && (!"featured_content".equals(list) || video.featured)) {
                    videos.add(video);
                }
            }
        }
        switch (list) {
            case "public":
            case "featured_content":
                videos.sort(NEWEST_FIRST);
                break;
            case "mostviewed":
                videos.sort(MOST_VIEWED);
                break;
            default:
                throw new Failure(404, "No list " + list);
        }
        return Reply.ok(page(views, videos, call));
    }

    /** {"Items": [VideoItem], "Count", "Skip", "Total", "HasMore"} for a page of the given videos. */
    static ObjectNode page(Views views, List<CloudData.Video> ordered, Call call) {
        Page page = select(ordered, call, PAGE_SIZE);
        ObjectNode reply = CloudData.JSON.createObjectNode();
        ArrayNode items = reply.putArray("Items");
        for (CloudData.Video video : page.items) {
            items.add(views.video(video, false));
        }
        reply.put("Count", page.items.size());
        reply.put("Skip", page.skip);
        reply.put("Total", page.total);
        reply.put("HasMore", page.hasMore);
        return reply;
    }

    static class Page {
        List<CloudData.Video> items;
        int skip;
        int total;
        boolean hasMore;
    }

    /**
     * Applies the paging parameters to videos in their list order: tag (a tag label, any case),
     * newer_than / older_than (upload time in ms, exclusive), direction ("ascending"/"asc" reverses
     * the order; "descending"/"desc", the default, keeps it), from (an Id: the page starts after
     * it), skip, and top or take (the page size).
     */
    static Page select(List<CloudData.Video> ordered, Call call, int defaultSize) {
        List<CloudData.Video> videos = new ArrayList<>();
        String tag = call.param("tag");
        Long newerThan = call.longParam("newer_than");
        Long olderThan = call.longParam("older_than");
        for (CloudData.Video video : ordered) {
            if ((tag == null || video.hasTag(tag))
                    && (newerThan == null || video.uploaded > newerThan)
                    && (olderThan == null || video.uploaded < olderThan)) {
                videos.add(video);
            }
        }
        String direction = call.param("direction");
        if (direction != null && direction.toLowerCase().startsWith("asc")) {
            Collections.reverse(videos);
        } else if (direction != null && !direction.toLowerCase().startsWith("desc")) {
            throw new Failure(400, "direction must be ascending or descending: " + direction);
        }
        String from = call.param("from");
        if (from != null) {
            int at = -1;
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).id.equals(from)) {
                    at = i;
                }
            }
            if (at < 0) {
                throw new Failure(400, "from names no video in this list: " + from);
            }
            videos = new ArrayList<>(videos.subList(at + 1, videos.size()));
        }
        Page page = new Page();
        page.total = videos.size();
        page.skip = Math.max(0, call.intParam("skip", 0));
        int size = call.intParam("top", call.intParam("take", defaultSize));
        if (size < 0 || size > MAX_PAGE_SIZE) {
            throw new Failure(400, "The page size must be 0 to " + MAX_PAGE_SIZE);
        }
        int start = Math.min(page.skip, videos.size());
        int end = Math.min(start + size, videos.size());
        page.items = new ArrayList<>(videos.subList(start, end));
        page.hasMore = end < videos.size();
        return page;
    }
}
