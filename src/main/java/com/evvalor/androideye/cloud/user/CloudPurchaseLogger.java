package com.evvalor.androideye.cloud.user;

import android.content.Context;
import android.os.AsyncTask;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.preferences.StringPreference;
import com.evvalor.androideye.store.IAPService;
import com.evvalor.androideye.store.PurchaseRecord;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.utilities.ArrayUtils2;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.TaskRunner;
import com.evvalor.utilities.task.Outcome;

import java.io.IOException;
import java.util.Collection;

/**
 * Finds purchased items in unsynced purchases and uploads them to the cloud.
 *
 */
public class CloudPurchaseLogger {
    private final Context context;
    private final PurchaseLogger store;

    /**
     * Created lazily on the first getInstance call with the application context, so the instance
     * holds no Activity.
     */
    private static CloudPurchaseLogger instance;

    /**
     * Get a singleton instance of this class.
     * @return an instance.
     */
    public static CloudPurchaseLogger getInstance(){
        if(instance == null){
            instance = new CloudPurchaseLogger(AndroidEyeApplication.getInstance());
        }
        return instance;
    }

    private CloudPurchaseLogger(Context context){
        this.context = context;
        this.store = new PurchaseLogger(context);
    }
    
    /**
     * Gets the stored purchases, filtered by the supplied Predicate.
     * @param filter the filter to apply to the purchases.
     * @return A collection of all purchases matching the supplied filter.
     */
    public Collection<PurchaseRecord> getPurchases(Predicate<PurchaseRecord> filter){
        return store.getFilteredPurchases(filter);
    }

    /**
     * Runs logPurchases off the main thread with the application authenticator. Failures are only
     * logged, never reported back to the caller.
     */
    public void logPurchasesAsync(Predicate<PurchaseRecord> filter){
        LogPurchasesTask logPurchasesTask = new LogPurchasesTask(filter);
        TaskRunner.execute(logPurchasesTask);
    }

    /**
     * Gets all purchases made on this device and logs them to the cloud.
     * @param filter a filter to remove certain purchases from logging
     * @return the purchases logged to the cloud on this run.
     * @throws AccountBasedAuthProvider.AccountResolutionException
     * @throws NotAuthorizedException
     * @throws UnexpectedStatusException
     * @throws InterruptedException
     */
    public Collection<PurchaseRecord> logPurchases(Authenticator authenticator, Predicate<PurchaseRecord> filter)
            throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException,
            UnexpectedStatusException, InterruptedException {
        // Purchases are refreshed before filtering, so the filter sees the latest records.
        IAPService.getInstance().refreshPurchases();
        Collection<PurchaseRecord> unsynced = getPurchases(filter);
        // When nothing matches, no upload is made and the empty collection is returned.
        if(!unsynced.isEmpty()){
            new ProfileSubscriptionUploader().uploadPurchases(authenticator, unsynced);
            // Purchases are recorded locally only after the upload returns. If the upload throws,
            // nothing is recorded locally and the same purchases are left for a later run.
            store.logPurchases(unsynced);
            DebugLogger.logDebugIfEnabled(CloudPurchaseLogger.class,
                    "Logged purchases: (%s)",
                    FluentIterable.from(unsynced).filter(Predicates.notNull()).join(Joiner.on(",")));
        }
        return unsynced;
    }

    private class LogPurchasesTask extends AsyncTask<Void, Outcome<Collection<PurchaseRecord>>, Outcome<Collection<PurchaseRecord>>> {
        private final Predicate<PurchaseRecord> filter;

        private LogPurchasesTask(Predicate<PurchaseRecord> filter) {
            this.filter = filter;

        }

        @Override
        protected Outcome<Collection<PurchaseRecord>> doInBackground(Void... voids) {
            // Errors are wrapped in an Outcome instead of thrown, so onPostExecute can log them on
            // the main thread.
            try {
                return new Outcome<Collection<PurchaseRecord>>(logPurchases(AndroidEyeApplication.getAuthenticator(), filter));
            } catch (IOException e) {
                return new Outcome<Collection<PurchaseRecord>>(e);
            } catch (InterruptedException e) {
                return new Outcome<Collection<PurchaseRecord>>(e);
            }
        }

        @Override
        protected void onPostExecute(Outcome<Collection<PurchaseRecord>> outcome) {
            reportResult(outcome);
        }

        protected void reportResult(Outcome<Collection<PurchaseRecord>> outcome) {
            if (!outcome.isSuccess()) {
                DebugLogger.logErrorWithThrowable(CloudPurchaseLogger.class, outcome.error, "Failed logging purchases");
            }
        }

    }

    /**
     * A predicate that matches purchases to a set of product IDs.
     */
    public static class ProductIdPredicate implements Predicate<PurchaseRecord> {
        private final String[] pids;

        /**
         * Create a predicate that checks if purchases are for the given product IDs.
         * @param pids the IDs to check for.
         */
        public ProductIdPredicate(String... pids){
            this.pids = pids;
        }

        @Override
        public boolean apply(PurchaseRecord input) {
            return matchesProduct(input);
        }

        public boolean matchesProduct(PurchaseRecord input) {
            // A null record never matches.
            return input != null && ArrayUtils2.containsObject(pids, input.productId);
        }
    }

    /**
     * Confirms that the record's purchaseToken matches the cached one.
     */
    public static class PurchaseTokenPredicate implements Predicate<PurchaseRecord> {
        private final Context context;

        public PurchaseTokenPredicate(Context context){
            this.context = context;
        }

        @Override
        public boolean apply(PurchaseRecord input) {
            return matchesToken(input);
        }

        public boolean matchesToken(PurchaseRecord input) {
            // The token is read from the "CloudPurchaseLogger" preferences, keyed by product id
            // and defaulting to null. A product with no cached token matches only if the record's
            // purchaseToken is also null.
            StringPreference token = new StringPreference(context, "CloudPurchaseLogger", input.productId, null);
            String cachedToken = token.getValue();
            return Objects.equal(cachedToken, input.purchaseToken);
        }
    }
}
