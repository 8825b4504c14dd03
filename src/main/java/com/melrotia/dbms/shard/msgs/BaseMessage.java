/*
 * Serializable root of every shard message, carrying the ids a receiver uses to match a message to
 * its client context and client handler.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;

import java.io.Serializable;

public abstract class BaseMessage implements Serializable {
    private static final long serialVersionUID = -1081915535446933345L;
    /**
     * Set to -1 when the message is built without a context.
     */
    private final long clientContextId;
    /**
     * Stays -1 until setClientHandlerId is called; Request.verifyResponse compares this value
     * between a request and its response.
     */
    private long clientHandlerId = -1;

    public BaseMessage(ClientContext clientContext) {
        if (clientContext != null)
            clientContextId = clientContext.getClientContextId();
        else
            clientContextId = -1;
    }

    public long getClientContextId() {
        return clientContextId;
    }

    public void setClientHandlerId(long clientHandlerId) {
        this.clientHandlerId = clientHandlerId;
    }

    public long getClientHandlerId() {
        return clientHandlerId;
    }
}
