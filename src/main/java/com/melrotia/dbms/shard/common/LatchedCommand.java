package com.melrotia.dbms.shard.common;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Command run once the count reaches zero, or earlier through executeCommand(); it runs at most
 * once either way.
 */
public abstract class LatchedCommand {
    private final AtomicInteger count;
    private final AtomicBoolean executed = new AtomicBoolean(false);

    public LatchedCommand(final int count) {
        this.count = new AtomicInteger(count);
    }

    public abstract void execute();

    public void countdown() {
        // Only the step reaching exactly zero fires; further countdowns go negative and do
        // nothing, and a count built as 0 never fires here.
        if (this.count.decrementAndGet() == 0)
            executeCommand();
    }

    public void executeCommand() {
        // compareAndSet lets exactly one caller win if countdown and executeCommand race.
        if (this.executed.compareAndSet(false, true))
            execute();
    }
}
