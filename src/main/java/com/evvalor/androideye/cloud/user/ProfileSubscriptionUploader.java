/*
 * Sends the given purchase records to the user subscription endpoint as a JSON POST, and accepts
 * only a 204 reply as success. The request is authenticated before the body is built. A 401
 * becomes NotAuthorizedException, and any other status becomes UnexpectedStatusException with the
 * server's code and message. @SneakyThrows lets Jackson's checked serialization exception escape
 * without being declared.
 */
package com.evvalor.androideye.cloud.user;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.store.PurchaseRecord;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.transport.HttpRequest;
import com.evvalor.cloudsdk.transport.JsonRequest;

import java.net.HttpURLConnection;
import java.util.Collection;

import lombok.SneakyThrows;

@SuppressWarnings("unused")
public class ProfileSubscriptionUploader {
    @SneakyThrows
    public void uploadPurchases(Authenticator auth, Collection<PurchaseRecord> purchases) throws
            AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException, UnexpectedStatusException {
        String email = CoachsEyeServerInfo.buildUrl(CoachsEyeServerInfo.EndpointType.USER, "subscription", "android");
        JsonRequest req = new JsonRequest(email, HttpRequest.HttpMethod.POST);
        // Without an authenticator, nothing is sent.
        if (auth != null) {
            auth.authenticate(req);
        }
        else {
            throw new NotAuthorizedException();
        }
        PurchasesBody body = new PurchasesBody(purchases);
        req.setBody(new ObjectMapper().writeValueAsString(body));
        req.execute();
        // A 200 reply also throws, since only 204 is accepted.
        switch (req.getResponseCode()) {
            case HttpURLConnection.HTTP_NO_CONTENT:
                // Nothing to see here--just proceed
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw new NotAuthorizedException();
            default:
                throw new UnexpectedStatusException(req.getResponseCode(), req.getResponseMessage());
        }
    }

    @SuppressWarnings("FieldCanBeLocal")
    public static class PurchasesBody {
        /**
         * Jackson writes this public field under its own name, giving a body shaped like
         * {"Purchases":[...]}.
         */
        @SuppressWarnings("MismatchedReadAndWriteOfArray")
        public PurchaseRecord[] Purchases;

        public PurchasesBody(Collection<PurchaseRecord> records) {
            this.Purchases = records.toArray(new PurchaseRecord[records.size()]);
        }
    }
}
