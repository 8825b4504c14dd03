package com.melrotia.dbms.shard.common;

import com.melrotia.util.PrintString;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the jobs one instance was given, finished and failed.
 */
public class InstanceScoreboard
        implements Serializable {
    private static final long serialVersionUID = 6264618413964012373L;
    private final String instanceId;
    /**
     * Atomic so pool threads can count at once without locks. The three are read separately, so a
     * reader may see them from slightly different moments.
     */
    private final AtomicLong submitted = new AtomicLong(0);
    private final AtomicLong completed = new AtomicLong(0);
    private final AtomicLong failed = new AtomicLong(0);

    public InstanceScoreboard(final String instanceId) {
        this.instanceId = instanceId;
    }

    public void recordSubmitted() {
        this.submitted.incrementAndGet();
    }

    public void recordCompleted() {
        this.completed.incrementAndGet();
    }

    public void recordFailed() {
        this.failed.incrementAndGet();
    }

    public long getSubmitted() {
        return this.submitted.get();
    }

    public long getCompleted() {
        return this.completed.get();
    }

    public long getFailed() {
        return this.failed.get();
    }

    @Override
    public String toString() {
        final PrintString ps = new PrintString();
        // The leading newline starts each scoreboard on its own line when several are printed in
        // one message.
        ps.println("\nInstance " + this.instanceId + ":");
        ps.println("   submitted: " + getSubmitted());
        ps.println("   completed: " + getCompleted());
        ps.println("   failed: " + getFailed());
        return ps.toString();
    }
}
