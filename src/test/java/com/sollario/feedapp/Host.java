package com.sollario.feedapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

/** Plays the host's clock under Robolectric for the tests and the examples. */
public final class Host {

    /** Runs the main thread's posts until it and the background pool are both quiet. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        do {
            main.idle();
            Thread.sleep(5);
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !main.isIdle());
    }

    /** Delivers Dart's call on the channel and answers what reached Dart from it, a line each. */
    public static String call(MainActivity activity, String channel, String method, Object arguments) throws InterruptedException {
        int start = activity.log.size();
        activity.deliver(channel, method, arguments);
        settle();
        return String.join("\n", activity.log.subList(start, activity.log.size()));
    }
}
