/*
 * Base for messages returned from server to client. Each one carries the originating request's id
 * and client handler id plus a process-wide response id. The session is transient and volatile, so
 * it is attached on the receiving side after arrival.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.Session;

import java.util.concurrent.atomic.AtomicLong;

public abstract class Response
        extends BaseMessage {
    private static final long          serialVersionUID = 6590224296252703769L;
    /**
     * Starts at 1 and is read with incrementAndGet, so the first id handed out is 2.
     */
    private static final AtomicLong    responseIdGenerator   = new AtomicLong(1);


    /**
     * Assigned by the field initializer, so every instance draws a new id before the constructor
     * body runs.
     */
    private final long                 responseId       = getNextResponseId();
    private final long                 requestId;
    private transient volatile Session session          = null;

    protected Response(final Request request) {
        super(request.getClientContext());
        requestId = request.getRequestId();
        setClientHandlerId(request.getClientHandlerId());
    }

    public long getResponseId() {
        return responseId;
    }

    private long getNextResponseId() {
        return responseIdGenerator.incrementAndGet();
    }

    /**
     * Does nothing by default; subclasses override it for client-side handling.
     */
    public void onClientArrival(final Session session) {
        // No action here
    }

    public long getRequestId() {
        return this.requestId;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(final Session session) {
        this.session = session;
    }
}
