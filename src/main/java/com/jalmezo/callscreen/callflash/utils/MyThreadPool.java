/*
 * Holds one lazily created executor of four fixed threads, reached through a double-checked
 * volatile singleton; tasks beyond four wait in its unbounded queue.
 */
package com.jalmezo.callscreen.callflash.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One shared pool for network and file work. */
public class MyThreadPool {
    private static volatile MyThreadPool instance;
    public final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(4);

    private MyThreadPool() {
    }

    public static MyThreadPool getInstance() {
        if (instance == null) {
            synchronized (MyThreadPool.class) {
                if (instance == null) instance = new MyThreadPool();
            }
        }
        return instance;
    }
}
