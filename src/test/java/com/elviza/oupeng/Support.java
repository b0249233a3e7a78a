/*
 * Shared test helper: each instance, made in a test's setUp, starts the backend if it is not
 * running, clears the requests it has recorded, sets pay type 1 and subscribes to the default
 * EventBus so that every posted event is stored in events. close() must be called in tearDown,
 * since the default bus is process-wide. prefs and waitFor are static helpers for reading shared
 * preferences and for waiting on work done on other threads.
 */
package com.elviza.oupeng;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/** What the tests share: the backend stand-in, preferences, waiting, and the events posted. */
public final class Support {
    /**
     * Every event posted on the default bus while registered, in posting order.
     */
    final List<Object> events = new ArrayList<>();

    Support() throws Exception {
        BackendServer.start();
        BackendServer.clear();
        BackendServer.setPayType(1);
        // Registered after the backend reset so the instance records only events from this test.
        EventBus.getDefault().register(this);
    }

    void close() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    <T> List<T> events(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object event : events) {
            if (type.isInstance(event)) {
                list.add(type.cast(event));
            }
        }
        return list;
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Runs the main looper until done holds, as work on other threads posts back to it. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A ten-second deadline: 10,000,000,000 nanoseconds.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Idling before each check runs the callbacks that background threads have posted to
            // the main looper; without it the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            // The pause lets network and worker threads move on between checks.
            Thread.sleep(10);
        }
    }
}
