/*
 * Serializable client identity. Its id comes from a static AtomicLong through incrementAndGet, so
 * contexts made with newClientContext in one JVM get distinct, increasing ids starting at 1.
 */
package com.melrotia.dbms.shard.client;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

public class ClientContext
    implements Serializable
{
    private static final long serialVersionUID = -2329797083955717741L;

    private static AtomicLong clientContextIdGenerator = new AtomicLong(0);

    private final long clientContextId;

    private ClientContext() {
        clientContextId = clientContextIdGenerator.incrementAndGet();
    }

    public static ClientContext newClientContext() {
        return new ClientContext();
    }

    public long getClientContextId() {
        return this.clientContextId;
    }
}
