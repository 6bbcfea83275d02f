/*
 * Tests named Otto buses reached through Buses, along with the CountingBus they hand out. The
 * tests show that a post or register made on the main thread acts at once, while one made from
 * another thread only takes effect after the main Looper is idled under Robolectric. Events go
 * only to listeners registered on the same bus name, and unregistering stops delivery. CountingBus
 * counts live registrations by the listener's class, not by instance.
 */
package com.evvalor.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusesTest {

    public static class Listener {
        final List<String> events = new ArrayList<>();

        @Subscribe
        public void onEvent(String event) {
            events.add(event);
        }
    }

    private static void onOtherThread(Runnable runnable) throws InterruptedException {
        Thread thread = new Thread(runnable);
        thread.start();
        // Joining makes sure the other thread's call has returned before the test asserts, so the
        // check does not race it.
        thread.join();
    }

    @Test
    public void eventsReachRegisteredListenersAndOffTheUiThreadOnlyOnceTheLooperRuns() throws Exception {
        Listener listener = new Listener();
        Buses.register("game", listener);
        Buses.post("game", "kickoff");
        // Goes to a different bus name, so the listener on "game" never sees it.
        Buses.post("other", "ignored");
        assertEquals(List.of("kickoff"), listener.events);

        onOtherThread(() -> Buses.post("game", "goal"));
        // The post from the other thread has been queued for the main Looper but not yet
        // delivered.
        assertEquals(List.of("kickoff"), listener.events);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("kickoff", "goal"), listener.events);

        Buses.unregister("game", listener);
        Buses.post("game", "final whistle");
        assertEquals(List.of("kickoff", "goal"), listener.events);
    }

    @Test
    public void busCountsLiveRegistrationsPerClass() throws Exception {
        CountingBus bus = Buses.getBus("counting");
        Listener first = new Listener();
        Listener second = new Listener();
        bus.register(first);
        onOtherThread(() -> Buses.register("counting", second));
        // A new, never-registered instance still reports 1, so the count is kept per class; the
        // register from the other thread is still waiting on the Looper.
        assertEquals(1, bus.getRegistrationCount(new Listener()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, bus.getRegistrationCount(first));
        // A class with no registrations reports 0, not an error.
        assertEquals(0, bus.getRegistrationCount("a string"));

        bus.unregister(first);
        assertEquals(1, bus.getRegistrationCount(second));
        bus.unregister(second);
        bus.register(first);
        // After both are unregistered the count falls to 0, so registering again starts from 1
        // rather than adding to an old count.
        assertEquals(1, bus.getRegistrationCount(first));
    }
}
