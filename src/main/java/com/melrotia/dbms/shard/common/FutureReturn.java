package com.melrotia.dbms.shard.common;

/**
 * Value of an instance job's future: whether the jobs after it should still run.
 */
public class FutureReturn {
    /**
     * Starts true; volatile so a value set on one thread is seen by a reader on another.
     */
    private volatile boolean shouldContinue = true;

    public boolean shouldContinue() {
        return this.shouldContinue;
    }

    public void setShouldContinue(final boolean shouldContinue) {
        this.shouldContinue = shouldContinue;
    }
}
