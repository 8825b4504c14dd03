/*
 * Base for serializable request messages. Each instance takes a fresh id from a counter shared by
 * every request in the JVM, and carries timing values, a user group id and session names. It also
 * holds a one-shot latch, so a caller can block until another thread signals the response.
 * resetRequest must run before awaitResponse, isRequestCompleted or countDown, because the latch
 * starts null and, being transient, is null again after deserialization.
 */
package com.melrotia.abob.msgs;

import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.RequestTimingValues;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public abstract class GenericRequest implements Serializable {

    private static final long serialVersionUID = 7838496165223380680L;
    private static final Logger logger = Logger.getLogger(GenericRequest.class);
    /**
     * Shared by all subclasses; incrementAndGet makes the first id 1 and keeps ids distinct across
     * threads.
     */
    private static final AtomicLong requestIdGenerator = new AtomicLong((long) 0);
    private final RequestTimingValues requestTimingValues = new RequestTimingValues();
    private final long requestId = requestIdGenerator.incrementAndGet();
    private transient CountDownLatch countdownLatch = null;
    private long userGroupId = (long) -1;
    private String sessionName = null;
    private String connectionSessionId = null;

    /**
     * Arms a fresh latch of count 1; a thread already blocked on an older latch is not released by
     * later countDown calls.
     */
    public void resetRequest() {
        this.countdownLatch = new CountDownLatch(1);
    }

    public RequestTimingValues getRequestTimingValues() {
        return this.requestTimingValues;
    }

    public boolean isAPost() {
        return (this instanceof GenericPost);
    }

    public long getUserGroupId() {
        return this.userGroupId;
    }

    public void setUserGroupId(final long userGroupId) {
        this.userGroupId = userGroupId;
    }

    public String getSessionName() {
        return this.sessionName;
    }

    public void setSessionName(final String sessionName) {
        // A name once set cannot be cleared: setting "a" then null logs an error and keeps "a",
        // while null on an unset name simply stays null.
        if ((sessionName == null) && (this.sessionName != null))
            logger.error(String.format("Attempted to set session name to null on %s [%s]",
                                       this.getClass().getSimpleName(),
                                       this));
        else
            this.sessionName = sessionName;
    }

    public long getRequestId() {
        return this.requestId;
    }

    public String getConnectionSessionId() {
        return this.connectionSessionId;
    }

    public void setConnectionSessionId(final String connectionSessionId) {
        this.connectionSessionId = connectionSessionId;
    }

    private CountDownLatch getCountdownLatch() {
        return this.countdownLatch;
    }

    public void awaitResponse()
            throws InterruptedException {
        getCountdownLatch().await();
    }

    /**
     * Returns when countDown is called or the timeout passes, without saying which;
     * isRequestCompleted tells them apart.
     */
    public void awaitResponse(final long timeout,
                              final TimeUnit unit)
            throws InterruptedException {
        getCountdownLatch().await(timeout, unit);
    }

    public boolean isRequestCompleted() {
        return (getCountdownLatch().getCount() == 0);
    }

    /**
     * The count is 1, so the first call completes the request and releases waiters, and later
     * calls change nothing.
     */
    public void countDown() {
        getCountdownLatch().countDown();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
