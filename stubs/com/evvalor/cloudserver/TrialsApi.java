/*
 * Stands in for the cloud service the app talks to: starting a trial, which the service's sign-up
 * page (web/trials/signup) does for the signed-in user.
 */
package com.evvalor.cloudserver;

import static com.evvalor.cloudserver.CloudServer.Access.SIGNED_IN;

import com.evvalor.cloudserver.Call.Failure;
import com.evvalor.cloudserver.Call.Reply;

class TrialsApi {
    private static final long DAY = 24L * 3600 * 1000;
    private final CloudServer server;
    private final CloudData data;

    TrialsApi(CloudServer server) {
        this.server = server;
        this.data = server.data;
    }

    void register() {
        server.route("POST", "user/trials/{trial}", SIGNED_IN, this::startTrial);
    }

    /**
     * Starts the teams trial of a free account (the one trial its account info offers): for 30 days
     * the account is a team account with an organization of its own and 5 member seats; its
     * account info says state "trial". 204; 409 when the account cannot take the trial.
     */
    private Reply startTrial(Call call) {
        CloudData.User user = call.user;
        if (!"teams_trial".equals(call.var("trial"))) {
            throw new Failure(404, "No trial " + call.var("trial"));
        }
        if (!"free".equals(user.accountType)) {
            throw new Failure(409, "Only a free account can start the teams trial");
        }
        user.accountType = "team_user";
        user.onTrial = true;
        user.term = "trial";
        user.payPeriodStart = System.currentTimeMillis();
        user.expiration = user.payPeriodStart + 30 * DAY;
        user.willRenew = false;
        if (user.orgId == null) {
            user.orgId = "org-" + CloudData.newId();
        }
        user.memberSlotLimit = 5;
        return Reply.empty(204);
    }
}
