/*
 * Stands in for the cloud service the app talks to: the seed data of the local CloudServer (demo
 * accounts, lockers, public videos, channels and store content), created by CloudServer.seed().
 */
package com.evvalor.cloudserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Accounts: demo/demo1234 (pro, owns the organization "org-demo" and its locker "Demo Team",
 * bought the throws pack), kim/kim12345 (vip, posts the public videos) and lee/lee12345 (free, no
 * saved profile). Each has a personal locker whose id is the user's id.
 */
class Seed {
    static final String DEMO_USERNAME = "demo";
    static final String DEMO_PASSWORD = "demo1234";
    private static final long DAY = 24L * 3600 * 1000;

    private final CloudServer server;
    private final CloudData data;
    private final long now = System.currentTimeMillis();

    Seed(CloudServer server) {
        this.server = server;
        this.data = server.data;
    }

    void run() {
        CloudData.User demo = user("ts-demo", DEMO_USERNAME, DEMO_PASSWORD, "Dana", "Demo", "pro", "org-demo");
        profile(demo, "Coach of the demo team.", "golf", "tennis");
        demo.memberSlotLimit = 10;
        demo.storageLimit = 5L * 1024 * 1024 * 1024;
        CloudData.User kim = user("ts-kim", "kim", "kim12345", "Kim", "Park", "vip", null);
        profile(kim, "Shares drills for every sport.", "track", "baseball");
        CloudData.User lee = user("ts-lee", "lee", "lee12345", "Lee", "Young", "free", null);

        CloudData.Team team = TeamsApi.newTeam(server, "team-demo", "org-demo", "Demo Team", demo, false);
        team.members.put(kim.id, new CloudData.Membership(kim.id, "member", now - 20 * DAY));
        team.members.put(lee.id, new CloudData.Membership(lee.id, "member", now - 10 * DAY));
        video(team, demo, "Practice: serve technique", "team", 3, 4, false, "Tennis");
        video(team, kim, "Practice: sprint starts", "team", 2, 9, false, "Track");
        video(data.teams.get(demo.id), demo, "My first swing", "private", 6, 0, false, "Golf");

        CloudData.Team kimLocker = data.teams.get(kim.id);
        video(kimLocker, kim, "Golf swing, down the line", "public", 12, 120, true, "Golf");
        video(kimLocker, kim, "Tennis serve in slow motion", "public", 9, 340, true, "Tennis");
        video(kimLocker, kim, "Long jump approach", "public", 7, 75, false, "Track", "Long Jump");
        video(kimLocker, kim, "Batting stance", "public", 5, 210, false, "Baseball");
        video(kimLocker, kim, "Golf chip shot", "public", 4, 45, false, "Golf");
        video(kimLocker, kim, "Backhand drill", "public", 1, 15, false, "Tennis");

        channels();
        store();
        ObjectNode purchase = CloudData.JSON.createObjectNode();
        purchase.put("orderId", "seed-order-1");
        purchase.put("packageName", "com.evvalor.apps.coachseye.free");
        purchase.put("productId", "com.evvalor.coachseye.usatf.throwingpack1");
        purchase.put("purchaseTime", now - 30 * DAY);
        purchase.put("purchaseToken", "seed-token-1");
        demo.purchases.add(purchase);
    }

    private CloudData.User user(String id, String username, String password, String first, String last, String type,
                                String orgId) {
        CloudData.User user = new CloudData.User();
        user.id = id;
        user.username = username;
        user.password = password;
        user.email = username + "@example.com";
        user.firstName = first;
        user.lastName = last;
        user.accountType = type;
        user.orgId = orgId;
        if (!"free".equals(type)) {
            user.term = "annual";
            user.payPeriodStart = now - 30 * DAY;
            user.expiration = now + 335 * DAY;
            user.willRenew = true;
        }
        UserApi.addUser(server, user);
        return user;
    }

    private void profile(CloudData.User user, String bio, String... interests) {
        ObjectNode profile = CloudData.JSON.createObjectNode();
        profile.put("name", user.firstName + " " + user.lastName);
        profile.put("firstName", user.firstName);
        profile.put("lastName", user.lastName);
        profile.put("username", user.username);
        profile.put("email", user.email);
        profile.put("website", "");
        profile.put("twitterHandle", "");
        ArrayNode list = profile.putArray("interests");
        Arrays.stream(interests).forEach(list::add);
        profile.put("shortBio", bio);
        profile.put("locationName", "Springfield");
        profile.put("gender", "");
        profile.putNull("profilePictureUrl");
        profile.put("techSmithId", user.id);
        user.profile = profile;
    }

    /** A video uploaded some days ago, with the complete file it was made from. */
    private void video(CloudData.Team team, CloudData.User owner, String title, String privacy, int daysAgo, int views,
                       boolean featured, String... tags) {
        CloudData.FileEntry file = new CloudData.FileEntry();
        file.id = "f-seed-" + (data.files.size() + 1);
        file.name = title.replaceAll("[^A-Za-z0-9]+", "_") + ".mp4";
        file.ownerId = owner.id;
        file.storageId = team.personal ? owner.id : team.orgId;
        file.created = now - daysAgo * DAY - 3600 * 1000;
        byte[] bytes = videoBytes(file.id, 6000);
        file.chunks.put(0, Arrays.copyOfRange(bytes, 0, 4096));
        file.chunks.put(1, Arrays.copyOfRange(bytes, 4096, bytes.length));
        file.complete = true;
        file.processed = true;
        data.files.put(file.id, file);

        CloudData.Video video = new CloudData.Video();
        video.id = file.id;
        video.teamId = team.id;
        video.ownerId = owner.id;
        video.title = title;
        video.privacy = privacy;
        video.uploaded = now - daysAgo * DAY;
        video.recorded = file.created;
        video.modified = video.uploaded;
        video.views = views;
        video.likes = views / 10;
        video.featured = featured;
        for (String tag : tags) {
            video.tags.put(tag.toLowerCase().replace(' ', '-'), tag);
        }
        team.videos.put(video.id, video);
    }

    private void channels() {
        ObjectNode sports = data.channelLists.addObject();
        sports.put("name", "Sports");
        ArrayNode sportChannels = sports.putArray("channels");
        for (String sport : new String[]{"Golf", "Tennis", "Track", "Baseball"}) {
            String id = sport.toLowerCase();
            ObjectNode channel = sportChannels.addObject();
            channel.put("name", sport);
            channel.put("identifier", id);
            channel.put("tag", id);
            channel.put("placeHolderThumbnailName", "channels_" + id + "_thumbnail");
            channel.put("useStaticThumbnail", false);
            channel.put("categoryGlyphName", id);
        }
        ObjectNode coaches = data.channelLists.addObject();
        coaches.put("name", "Coaches");
        ObjectNode kim = coaches.putArray("channels").addObject();
        kim.put("name", "Kim Park");
        kim.put("techsmithID", "ts-kim");
        kim.put("placeHolderThumbnailName", "channels_coach_thumbnail");
        kim.put("useStaticThumbnail", false);
    }

    private void store() {
        pack("com.evvalor.coachseye.usatf.throwingpack1", "Throws Video Pack 1",
                "Shot put glide", "Discus spin", "Javelin approach");
        pack("com.evvalor.coachseye.usatf.allysonfelixpack1", "Allyson Felix Pack 1", "200 m curve", "Block start");
        pack("com.evvalor.coachseye.usatf.ashtoneatonpack1", "Ashton Eaton Pack 1", "High jump", "Pole vault plant");
        pack("com.evvalor.coachseye.usatf.davidoliverpack1", "David Oliver Pack 1", "Hurdle lead leg", "Trail leg");
        bundle("com.evvalor.coachseye.usatf.athletepack1", "Exclusive Video Pack 1",
                "com.evvalor.coachseye.usatf.allysonfelixpack1", "com.evvalor.coachseye.usatf.ashtoneatonpack1",
                "com.evvalor.coachseye.usatf.davidoliverpack1");
        pack("com.evvalor.coachseye.marcomarciano.fleurypack1", "Fleury Pack 1", "Butterfly save", "Glove save");
        pack("com.evvalor.coachseye.marcomarciano.bernierpack1", "Bernier Pack 1", "Post to post", "Rebound control");
        bundle("com.evvalor.coachseye.marcomarciano.goaliepack1", "Goalie Pack 1",
                "com.evvalor.coachseye.marcomarciano.fleurypack1", "com.evvalor.coachseye.marcomarciano.bernierpack1");
    }

    private void pack(String id, String name, String... titles) {
        CloudData.StoreItem item = new CloudData.StoreItem();
        item.id = id;
        item.name = name;
        String sport = id.contains("marcomarciano") ? "Hockey" : "Track";
        for (String title : titles) {
            item.videos.add(new CloudData.PackVideo(title, List.of(sport, name)));
        }
        data.storeItems.put(id, item);
    }

    private void bundle(String id, String name, String... included) {
        CloudData.StoreItem item = new CloudData.StoreItem();
        item.id = id;
        item.name = name;
        item.includedItemIds.addAll(Arrays.asList(included));
        data.storeItems.put(id, item);
    }

    /** Stand-in video bytes, the same for the same seed. */
    static byte[] videoBytes(String seed, int size) {
        byte[] bytes = new byte[size];
        new Random(seed.hashCode()).nextBytes(bytes);
        return bytes;
    }
}
