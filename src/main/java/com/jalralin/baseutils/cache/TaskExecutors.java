package com.jalralin.baseutils.cache;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared worker pools: one for background work (loading configs, decoding images) and one
 * for downloads.
 */
public class TaskExecutors {
    public static final Executor backgroundExecutor = newPool("background", 4);
    public static final Executor downloadExecutor = newPool("download", 3);

    private static ExecutorService newPool(final String name, int threads) {
        return Executors.newFixedThreadPool(threads, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
