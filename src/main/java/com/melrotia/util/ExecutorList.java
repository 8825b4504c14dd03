/*
 * Collects Runnables and hands them as a batch to one daemon worker thread, so tasks run one at a
 * time in the order they were added. add only queues work. run submits the pending batch and keeps
 * its Futures, and submitAndWait does the same, then blocks on each Future.
 */
package com.melrotia.util;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ExecutorList {
    /**
     * A daemon thread, so a pending batch does not keep the JVM alive at exit.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().setDaemon(true).build());
    private final List<Runnable> runnableList = Lists.newArrayList();
    private final List<Future<?>> futureList = Lists.newArrayList();

    public void add(Runnable... runnables) {
        Utils.checkNotNull(runnables, "Runnables");
        runnableList.addAll(Lists.newArrayList(runnables));
    }

    public void add(Collection<? extends Runnable> runnables) {
        Utils.checkNotNull(runnables, "Runnables");
        runnableList.addAll(Lists.newArrayList(runnables));
    }

    public void run() {
        // Futures of earlier batches are dropped here, so submitAndWait waits only on the batch it
        // just submitted.
        futureList.clear();
        for (Runnable runnable : runnableList)
            futureList.add(executor.submit(runnable));
        runnableList.clear();
    }

    public void submitAndWait() throws ExecutionException, InterruptedException {
        run();
        for (Future<?> future : futureList)
            future.get();
    }
}
