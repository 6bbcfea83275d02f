/*
 * Stands in for the cloud service the app talks to: the JSON shapes in which the local
 * CloudServer sends lockers, members, videos, profiles and account information.
 */
package com.evvalor.cloudserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/**
 * Field names are the ones the app's models read: Locker/Member (camelCase), VideoItem and
 * TeamVideoItem (capitalised), AccountInfo and Profile (camelCase).
 */
class Views {
    private final CloudServer server;
    private final CloudData data;

    Views(CloudServer server) {
        this.server = server;
        this.data = server.data;
    }

    String url(String... parts) {
        return server.getBaseUrl() + String.join("/", parts);
    }

    ObjectNode locker(CloudData.Team team) {
        ObjectNode node = CloudData.JSON.createObjectNode();
        node.put("organizationId", team.orgId);
        node.put("teamId", team.id);
        node.put("name", team.name);
        node.put("logoImageUrl", team.logoImageUrl);
        node.put("bannerImageUrl", team.bannerImageUrl);
        ArrayNode members = node.putArray("members");
        for (CloudData.Membership membership : team.members.values()) {
            members.add(member(membership));
        }
        node.put("inviteUrl", team.inviteUrl);
        return node;
    }

    ObjectNode member(CloudData.Membership membership) {
        CloudData.User user = data.users.get(membership.userId);
        ObjectNode node = CloudData.JSON.createObjectNode();
        node.put("firstName", user.displayFirstName());
        node.put("lastName", user.displayLastName());
        node.put("memberStatus", membership.status);
        node.put("profileImageUrl", user.pictureUrl());
        node.put("joinDate", CloudData.formatDate(membership.joined));
        node.put("techSmithId", user.id);
        return node;
    }

    /**
     * A video as a public list shows it (VideoItem, tags as labels), or as a locker holds it
     * (TeamVideoItem, tags as {tagId, label} and its Privacy).
     */
    ObjectNode video(CloudData.Video video, boolean lockerItem) {
        CloudData.User owner = data.users.get(video.ownerId);
        ObjectNode node = CloudData.JSON.createObjectNode();
        node.put("Id", video.id);
        node.put("VideoId", video.id);
        node.put("Url", url("web", "t", video.teamId, video.id));
        node.put("TeamId", video.teamId);
        node.put("Title", video.title);
        node.put("Description", video.description);
        node.put("UploadDateTime", CloudData.formatDate(video.uploaded));
        node.put("RecordedDate", CloudData.formatDate(video.recorded));
        node.put("IsReview", video.review);
        node.put("IsLockerVideo", lockerItem);
        node.put("ContentUrl", url("files", video.id, "content"));
        node.put("ThumbnailUrl", url("thumbnails", video.id + ".png"));
        node.put("ViewCount", video.views);
        node.put("NumberOfLikes", video.likes);
        node.put("CanImport", true);
        node.put("OwnerId", video.ownerId);
        node.put("OwnerName", owner == null ? null
                : (owner.displayFirstName() + " " + owner.displayLastName()).trim());
        ArrayNode tags = node.putArray("Tags");
        for (Map.Entry<String, String> tag : video.tags.entrySet()) {
            if (lockerItem) {
                tags.addObject().put("tagId", tag.getKey()).put("label", tag.getValue());
            } else {
                tags.add(tag.getValue());
            }
        }
        if (lockerItem) {
            node.put("Privacy", video.privacy);
        }
        return node;
    }

    ObjectNode profile(CloudData.User user) {
        ObjectNode node = user.profile.deepCopy();
        node.put("techSmithId", user.id);
        return node;
    }

    ObjectNode accountInfo(CloudData.User user) {
        boolean paid = user.isPaid();
        ObjectNode node = CloudData.JSON.createObjectNode();
        node.put("type", user.accountType);
        node.put("term", user.term);
        node.put("payPeriodStart", user.payPeriodStart == 0 ? null : CloudData.formatDate(user.payPeriodStart));
        node.put("expirationDate", user.expiration == 0 ? null : CloudData.formatDate(user.expiration));
        node.put("isStripeCustomer", false);
        node.put("willRenew", user.willRenew);
        node.put("state", paid ? (user.onTrial ? "trial" : "active") : "free".equals(user.accountType) ? "none" : "expired");
        ObjectNode features = node.putObject("inAppFeatures");
        for (String feature : new String[]{"deviceToDevice", "exportInHD", "freeBinary", "goPro", "importFromCloud",
                "lockerBackup", "premiumTools", "sharing", "instantReplayBinary"}) {
            features.put(feature, paid);
        }
        node.putObject("storage").put("limit", user.storageLimit).put("used", data.storageUsedBy(user));
        node.put("sharedStorageId", user.orgId);
        node.putObject("memberSlots").put("limit", user.memberSlotLimit).put("used", memberSlotsUsed(user));
        ObjectNode devices = node.putObject("devices");
        devices.put("limit", user.deviceLimit);
        ArrayNode registered = devices.putArray("registered");
        user.devices.keySet().forEach(registered::add);
        ArrayNode trials = node.putArray("availableTrials");
        if ("free".equals(user.accountType)) {
            trials.addObject().put("trialName", "teams_trial").put("product", "teams").put("durationInDays", "30");
        }
        return node;
    }

    /** Distinct members other than the owner across the teams of the user's organization. */
    int memberSlotsUsed(CloudData.User user) {
        java.util.Set<String> members = new java.util.HashSet<>();
        for (CloudData.Team team : data.teams.values()) {
            if (!team.personal && user.orgId != null && user.orgId.equals(team.orgId)) {
                for (CloudData.Membership membership : team.members.values()) {
                    if (!membership.userId.equals(user.id)) {
                        members.add(membership.userId);
                    }
                }
            }
        }
        return members.size();
    }
}
