/*
 * Checks that ProfileSubscriptionUploader sends this device's store purchases to the cloud.
 * Without an authenticator it throws NotAuthorizedException. Once signed in, uploading a purchase
 * of the pack turns the server's premium check for it from 403 to 200.
 */
package com.evvalor.androideye.cloud.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.androideye.store.PurchaseRecord;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.transport.GetRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Logging the store purchases made on this device to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSubscriptionUploaderTest {
    /**
     * Product id of the pack bought in the test's purchase and checked by premiumStatus.
     */
    private static final String PACK = "com.evvalor.coachseye.marcomarciano.fleurypack1";

    @Rule
    public LocalCloud cloud = new LocalCloud();

    /**
     * Makes an authenticated GET on the content premium endpoint for PACK and returns only the
     * HTTP status, so a refusal reads as 403 and does not end the test.
     */
    private static int premiumStatus() throws Exception {
        GetRequest request = new GetRequest(CoachsEyeServerInfo.buildUrl(CoachsEyeServerInfo.EndpointType.CONTENT, "premium", PACK));
        AndroidEyeApplication.getAuthenticator().authenticate(request);
        request.execute();
        return request.getResponseCode();
    }

    @Test
    public void logsPurchases() throws Exception {
        PurchaseRecord record = new PurchaseRecord();
        record.orderId = "order-7";
        record.packageName = "com.evvalor.apps.coachseye.free";
        record.productId = PACK;
        record.purchaseTime = 1450000000000L;
        record.purchaseToken = "token-7";

        // Before sign-in, the null authenticator is refused.
        assertThrows(NotAuthorizedException.class, () ->
                new ProfileSubscriptionUploader().uploadPurchases(null, Collections.singleton(record)));

        cloud.signIn();
        // Signed in but not yet bought, so the server refuses the pack.
        assertEquals(403, premiumStatus());
        new ProfileSubscriptionUploader().uploadPurchases(AndroidEyeApplication.getAuthenticator(), Collections.singleton(record));
        // The server now counts the pack as bought.
        assertEquals(200, premiumStatus());
    }
}
