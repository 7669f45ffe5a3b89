/*
 * Both executors share one factory that makes daemon threads named "startup". SERIAL runs tasks
 * one at a time in the order they were submitted. POOL reuses idle threads or starts new ones, so
 * its tasks run side by side with no fixed thread cap.
 */
package com.dorrezo.reader.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Start-up work off the main thread: runInBackground one task after another, runAsync in parallel. */
public class ThreadUtils {
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "startup");
            t.setDaemon(true);
            return t;
        }
    };
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(DAEMON);
    private static final ExecutorService POOL = Executors.newCachedThreadPool(DAEMON);

    public static void runInBackground(Runnable task) {
        SERIAL.execute(task);
    }

    public static void runAsync(Runnable task) {
        POOL.execute(task);
    }
}
