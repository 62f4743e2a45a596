package com.sollario.feedapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.atomic.AtomicInteger;

/** Plays the host's clock under Robolectric for the tests and the examples. */
public final class Host {
    private static final AtomicInteger running = new AtomicInteger();

    /** Has the app's AsyncTasks run on the real pool, counted, so that settle() can wait for them. */
    public static void countTasks() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /** Starts the app, as the device does. */
    static MainActivity start() {
        countTasks();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main thread's posts until it and the app's AsyncTasks are all done. */
    public static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        do {
            main.idle();
            Thread.sleep(5);
        } while (running.get() > 0 || !main.isIdle());
    }

    /** Delivers Dart's call on the channel and answers what reached Dart from it, a line each. */
    static String call(MainActivity activity, String channel, String method, Object arguments) throws InterruptedException {
        int start = activity.log.size();
        activity.deliver(channel, method, arguments);
        settle();
        return String.join("\n", activity.log.subList(start, activity.log.size()));
    }
}
