/*
 * Immutable record of a WebDAV lock: expiry, token id, duration in seconds and the Milton lock
 * info. refresh returns a new lock with the same id, info and duration that expires that many
 * seconds after the call, e.g. 60 seconds from now for a 60-second lock.
 */
package com.talbetor.mbeanshell.webdav;

import io.milton.http.LockInfo;
import io.milton.common.Utils;

import java.util.Date;

public class NodeLock {
    private final Date lockedUntil;
    private final String lockId;
    private final long seconds;
    private final LockInfo lockInfo;

    public NodeLock(final Date lockedUntil, final String lockId, final long seconds, final LockInfo lockInfo) {
        this.lockedUntil = lockedUntil;
        this.lockId = lockId;
        this.seconds = seconds;
        this.lockInfo = lockInfo;
    }

    public long getSeconds() { return seconds; }

    public String getLockId() { return lockId; }

    public LockInfo getLockInfo() { return lockInfo; }

    public Date getLockedUntil() { return lockedUntil; }

    public NodeLock refresh() {
        final Date date = Utils.addSeconds(new Date(), getSeconds());
        return new NodeLock(date, getLockId(), getSeconds(), getLockInfo());
    }
}
