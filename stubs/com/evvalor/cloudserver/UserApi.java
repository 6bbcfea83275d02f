/*
 * Stands in for the cloud service the app talks to: the "user" endpoints of the local
 * CloudServer (sign-in, profiles, devices, account information, purchases, shared videos).
 */
package com.evvalor.cloudserver;

import static com.evvalor.cloudserver.CloudServer.Access.OPEN;
import static com.evvalor.cloudserver.CloudServer.Access.SIGNED_IN;

import com.evvalor.cloudserver.Call.Failure;
import com.evvalor.cloudserver.Call.Reply;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class UserApi {
    private final CloudServer server;
    private final CloudData data;
    private final Views views;

    UserApi(CloudServer server) {
        this.server = server;
        this.data = server.data;
        this.views = new Views(server);
    }

    void register() {
        server.route("POST", "user/signin", OPEN, this::signIn);
        server.route("POST", "user/signup", OPEN, this::signUp);
        server.route("POST", "user/signout", SIGNED_IN, this::signOut);
        server.route("POST", "user/signintoken", SIGNED_IN, this::webSignInToken);
        server.route("GET", "user/accountinfo", SIGNED_IN, call -> Reply.ok(views.accountInfo(call.user)));
        server.route("POST", "user/subscription/android", SIGNED_IN, this::logPurchases);
        server.route("POST", "user/subscription/cancel", SIGNED_IN, this::cancelSubscription);
        server.route("PUT", "user", SIGNED_IN, this::saveProfile);
        server.route("GET", "user/{user}", OPEN, this::profile);
        server.route("GET", "user/{user}/devices", SIGNED_IN, call -> Reply.ok(self(call).devices.values()));
        server.route("POST", "user/{user}/devices", SIGNED_IN, this::registerDevice);
        server.route("DELETE", "user/{user}/devices/{deviceId}", SIGNED_IN, this::unregisterDevice);
        server.route("POST", "user/{user}/profileimage", SIGNED_IN, this::uploadProfileImage);
        server.route("GET", "user/{user}/videos", OPEN, this::sharedVideos);
    }

    /** {username (or e-mail), password, deviceId?} as JSON or a form → {token, tokenType, techSmithId, username, email}. */
    private Reply signIn(Call call) {
        String username = call.field("username");
        String password = call.field("password");
        CloudData.User user = data.findUser(username);
        if (user == null || password == null || !password.equals(user.password)) {
            throw new Failure(401, "Wrong username or password");
        }
        return Reply.ok(issueToken(user, call.field("deviceId")));
    }

    /** {username, password, email?, firstName?, lastName?, deviceId?} → 201 as sign-in; 409 when the name is taken. */
    private Reply signUp(Call call) {
        String username = call.field("username");
        String password = call.field("password");
        if (isBlank(username) || isBlank(password)) {
            throw new Failure(400, "username and password are required");
        }
        String email = call.field("email") != null ? call.field("email") : username.contains("@") ? username : null;
        if (data.findUser(username) != null || (email != null && data.findUser(email) != null)) {
            throw new Failure(409, "Username taken");
        }
        CloudData.User user = new CloudData.User();
        user.id = "ts-" + CloudData.newId();
        user.username = username;
        user.password = password;
        user.email = email;
        user.firstName = call.field("firstName");
        user.lastName = call.field("lastName");
        addUser(server, user);
        return Reply.json(201, issueToken(user, call.field("deviceId")));
    }

    /** Adds the user with a personal locker (whose id is the user's). */
    static void addUser(CloudServer server, CloudData.User user) {
        server.data.users.put(user.id, user);
        TeamsApi.newTeam(server, user.id, user.id, "My Locker", user, true);
    }

    private ObjectNode issueToken(CloudData.User user, String deviceId) {
        CloudData.Session session = new CloudData.Session();
        session.token = CloudData.newId() + CloudData.newId();
        session.userId = user.id;
        session.deviceId = isBlank(deviceId) ? null : deviceId;
        data.sessions.put(session.token, session);
        ObjectNode reply = CloudData.JSON.createObjectNode();
        reply.put("token", session.token);
        reply.put("tokenType", "Bearer");
        reply.put("techSmithId", user.id);
        reply.put("username", user.username);
        reply.put("email", user.email);
        return reply;
    }

    private Reply signOut(Call call) {
        data.sessions.remove(call.session.token);
        return Reply.empty(204);
    }

    /** A single-use token that signs the user in to the web pages (web/home/signin?signintoken=). */
    private Reply webSignInToken(Call call) {
        String token = CloudData.newId();
        data.webSignInTokens.put(token, call.user.id);
        return Reply.ok(Map.of("token", token));
    }

    /** {"Purchases":[{developerPayload, orderId, packageName, productId, purchaseTime, purchaseToken}]} → 204. */
    private Reply logPurchases(Call call) {
        JsonNode purchases = call.json().get("Purchases");
        if (purchases == null || !purchases.isArray()) {
            throw new Failure(400, "Purchases must be a list");
        }
        for (JsonNode purchase : purchases) {
            if (isBlank(purchase.path("productId").asText(null))) {
                throw new Failure(400, "Each purchase needs a productId");
            }
            String token = purchase.path("purchaseToken").asText(purchase.path("orderId").asText(""));
            call.user.purchases.removeIf(known -> !token.isEmpty()
                    && token.equals(known.path("purchaseToken").asText(known.path("orderId").asText(""))));
            call.user.purchases.add(purchase);
        }
        return Reply.empty(204);
    }

    /** Stops the paid subscription from renewing: 204, or 409 when there is none. */
    private Reply cancelSubscription(Call call) {
        if (!call.user.isPaid() || !call.user.willRenew) {
            throw new Failure(409, "No renewing subscription to cancel");
        }
        call.user.willRenew = false;
        return Reply.empty(204);
    }

    /** The whole profile replaces the saved one; 409 when another user has its username. */
    private Reply saveProfile(Call call) {
        ObjectNode profile = call.jsonObject();
        String username = profile.path("username").asText(null);
        if (isBlank(username)) {
            throw new Failure(400, "username is required");
        }
        CloudData.User holder = data.findUser(username);
        if (holder != null && holder != call.user) {
            throw new Failure(409, "Username taken");
        }
        if (profile.path("profilePictureUrl").isMissingNode() || profile.path("profilePictureUrl").isNull()) {
            profile.put("profilePictureUrl", call.user.pictureUrl());
        }
        profile.put("techSmithId", call.user.id);
        call.user.profile = profile;
        return Reply.ok(views.profile(call.user));
    }

    /** Anyone may read a saved profile, by id or username; 404 when there is none (the name is free). */
    private Reply profile(Call call) {
        CloudData.User user = data.findUser(call.var("user"));
        if (user == null || user.profile == null) {
            throw new Failure(404, "No profile for " + call.var("user"));
        }
        return Reply.ok(views.profile(user));
    }

    /** The user named in the path, who must be the signed-in user. */
    private CloudData.User self(Call call) {
        CloudData.User user = data.findUser(call.var("user"));
        if (user == null) {
            throw new Failure(404, "No user " + call.var("user"));
        }
        if (user != call.user) {
            throw new Failure(403, "Not your account");
        }
        return user;
    }

    /** DeviceInformation → 201 (new) or 200 (updated); 409 when the device limit is reached. */
    private Reply registerDevice(Call call) {
        CloudData.User user = self(call);
        ObjectNode device = call.jsonObject();
        String deviceId = device.path("deviceId").asText(null);
        if (isBlank(deviceId)) {
            throw new Failure(400, "deviceId is required");
        }
        boolean known = user.devices.containsKey(deviceId);
        if (!known && user.devices.size() >= user.deviceLimit) {
            throw new Failure(409, "Device limit of " + user.deviceLimit + " reached");
        }
        user.devices.put(deviceId, device);
        return Reply.json(known ? 200 : 201, device);
    }

    private Reply unregisterDevice(Call call) {
        CloudData.User user = self(call);
        if (user.devices.remove(call.var("deviceId")) == null) {
            throw new Failure(404, "No device " + call.var("deviceId"));
        }
        return Reply.empty(204);
    }

    private Reply uploadProfileImage(Call call) {
        CloudData.User user = self(call);
        String url = ContentApi.storeImage(server, call);
        user.pictureUrl = url;
        if (user.profile != null) {
            user.profile.put("profilePictureUrl", url);
        }
        return Reply.ok(Map.of("urls", List.of(url)));
    }

    /** The user's public videos, newest first: {"Items": [VideoItem], ...} paged as the lists are. */
    private Reply sharedVideos(Call call) {
        CloudData.User owner = data.findUser(call.var("user"));
        if (owner == null) {
            throw new Failure(404, "No user " + call.var("user"));
        }
        List<CloudData.Video> videos = new ArrayList<>();
        for (CloudData.Team team : data.teams.values()) {
            for (CloudData.Video video : team.videos.values()) {
                if (video.isPublic() && owner.id.equals(video.ownerId)) {
                    videos.add(video);
                }
            }
        }
        videos.sort(ListsApi.NEWEST_FIRST);
        return Reply.ok(ListsApi.page(views, videos, call));
    }

    static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
