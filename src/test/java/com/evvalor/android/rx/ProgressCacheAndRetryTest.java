/*
 * Checks two Rx helpers. ProgressCache keeps a BehaviorSubject per key in entries, replays the
 * latest value to late watchers, and drops the entry when it completes or fails. RetryWithDelay is
 * used through retryWhen to resubscribe a failing source a limited number of times. failingTimes
 * builds a source that errors on its first given number of subscriptions and then emits done.
 */
package com.evvalor.android.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.observers.TestSubscriber;
import rx.subjects.BehaviorSubject;

// RxJava looks up android.os.Build when android-all is on the class path, so this needs Robolectric.
@RunWith(RobolectricTestRunner.class)
public class ProgressCacheAndRetryTest {

    @Test
    public void cacheKeepsOneSubjectPerIndexUntilItCompletesOrFails() {
        ProgressCache<String, Integer> cache = new ProgressCache<>();
        BehaviorSubject<Integer> upload = cache.getOrCreateSubject("clip", 0);
        // A second getOrCreateSubject on the same key returns the existing subject and ignores the
        // new initial value 50.
        assertSame(upload, cache.getOrCreateSubject("clip", 50));

        TestSubscriber<Integer> watcher = new TestSubscriber<>();
        cache.observe("clip").subscribe(watcher);
        cache.publish("clip", 40);
        cache.complete("clip");
        // The watcher subscribed after the initial 0, so it gets that latest value first and then
        // 40.
        watcher.assertValues(0, 40);
        watcher.assertCompleted();
        assertFalse(cache.entries.containsKey("clip"));
        // The completed key is gone from entries, so asking again makes a new subject.
        assertNotSame(upload, cache.getOrCreateSubject("clip", null));

        TestSubscriber<Integer> failed = new TestSubscriber<>();
        // publish on a key with no entry still creates one, since the later observe replays 10.
        cache.publish("other", 10);
        cache.observe("other").subscribe(failed);
        IOException error = new IOException("gone");
        cache.fail("other", error);
        failed.assertValues(10);
        failed.assertError(error);
        assertFalse(cache.entries.containsKey("other"));
        // Completing a key that was never created changes nothing and leaves the other keys alone.
        cache.complete("never created");
        assertTrue(cache.entries.containsKey("clip"));
    }

    private static Observable<String> failingTimes(AtomicInteger attempts, int failures) {
        // defer re-runs the lambda on every subscription, so each retry counts as one more
        // attempt.
        return Observable.defer(() -> attempts.incrementAndGet() <= failures
                ? Observable.<String>error(new IOException("attempt " + attempts.get()))
                : Observable.just("done"));
    }

    @Test
    public void retryResubscribesUpToTheLimitThenPassesTheError() {
        AtomicInteger attempts = new AtomicInteger();
        TestSubscriber<String> recovered = new TestSubscriber<>();
        // Two retries cover two failures: attempts 1 and 2 fail, and attempt 3 emits done.
        failingTimes(attempts, 2).retryWhen(new RetryWithDelay(2, 10)).subscribe(recovered);
        recovered.awaitTerminalEvent(5, TimeUnit.SECONDS);
        recovered.assertValue("done");
        assertEquals(3, attempts.get());

        AtomicInteger failing = new AtomicInteger();
        TestSubscriber<String> gaveUp = new TestSubscriber<>();
        // With ten failures, the first try plus two retries makes 3 attempts, and the error from
        // attempt 3 is passed on.
        failingTimes(failing, 10).retryWhen(new RetryWithDelay(2, 10)).subscribe(gaveUp);
        gaveUp.awaitTerminalEvent(5, TimeUnit.SECONDS);
        gaveUp.assertNoValues();
        assertEquals(3, failing.get());
        assertEquals(List.of("attempt 3"), List.of(gaveUp.getOnErrorEvents().get(0).getMessage()));
    }
}
