package com.evvalor.androideye.cloud.content;

import com.auth0.android.result.Credentials;
import com.evvalor.androideye.cloud.auth.AuthAccount;
import com.evvalor.androideye.cloud.auth.AuthSession;
import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.cloudsdk.transport.HttpRequest.HttpMethod;
import com.evvalor.cloudsdk.transport.JsonRequest;
import com.evvalor.cloudserver.CloudServer;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Signs a user of the stand-in server in to the app, as the sign-in screen would. */
class ContentTestAccounts {
    static void signIn(CloudServer server, String username, String password) throws Exception {
        JsonRequest request = new JsonRequest(TSCServerInfo.buildUrl("user", "signin"), HttpMethod.POST);
        request.setBody("{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}");
        request.execute();
        Map<?, ?> reply = request.read(Map.class);
        new AuthSession(RuntimeEnvironment.getApplication())
                .save(new Credentials(null, (String) reply.get("token"), "Bearer"), AuthAccount.ACCOUNT_TYPE);
    }
}
