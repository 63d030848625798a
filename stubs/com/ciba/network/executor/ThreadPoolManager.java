package com.ciba.network.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Stand-in for the house network's support library: one shared background pool. */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final Executor executor = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public Executor getExecutor() {
        return executor;
    }
}
