package com.fenvaro.location;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadExecutorUtil {

    public static ExecutorService executor;

    /**
     * Lazily creates one process-wide pool of ten threads; synchronization keeps concurrent first
     * calls from creating two pools.
     */
    public synchronized static ExecutorService getInstance() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(10);
        }
        return executor;
    }
}
