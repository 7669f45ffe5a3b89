package com.dorrezo.reader.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Start-up work off the main thread: runInBackground one task after another, runAsync in parallel. */
public class ThreadUtils {
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void runInBackground(Runnable task) {
        SERIAL.execute(task);
    }

    public static void runAsync(Runnable task) {
        POOL.execute(task);
    }
}
