/*
 * Base for one-way messages that need no matching response: each subclass overrides the arrival
 * hook for the side it targets, and both hooks do nothing by default.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;
import com.melrotia.dbms.shard.client.ClientHandler;
import com.melrotia.dbms.shard.server.ServerHandler;

public abstract class AsyncMessage
        extends BaseMessage {
    private static final long serialVersionUID = 5618627735253661096L;

    public AsyncMessage(ClientContext clientContext) {
        super(clientContext);
    }

    /**
     * Runs when the message reaches the client; the default ignores it.
     */
    public void onClientArrival(ClientHandler clientHandler,
                                ClientContext clientContext) {
    }

    public void onServerArrival(ServerHandler serverHandler,
                                ClientContext clientContext) {

    }
}
