package com.gardenor.util.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main (UI) thread.
 */
public final class MainThreadRunner {

    private MainThreadRunner() {
    }

    /**
     * Posts the runnable to the main thread's queue; it runs later even when called from the main
     * thread.
     */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
