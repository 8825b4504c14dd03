package com.melrotia.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named after the pool: name-1, name-2, ...
 */
public class NamedThreadFactory
        implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger(0);

    public NamedThreadFactory(final String name) {
        this.name = name;
    }

    public Thread newThread(final Runnable runnable) {
        // Numbers start at 1 and never repeat; daemon status and priority come from the thread
        // calling newThread.
        return new Thread(runnable, this.name + "-" + this.count.incrementAndGet());
    }
}
