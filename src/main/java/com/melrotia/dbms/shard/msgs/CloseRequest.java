/*
 * Ends a client context on the server: on arrival it builds the CloseResponse, then removes the
 * context from the server handler, and returns the response.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;

public class CloseRequest
        extends Request {
    private static final long serialVersionUID = 6912936933476886892L;

    public static CloseRequest newCloseRequest(ClientContext clientContext) {
        return new CloseRequest(clientContext);
    }

    private CloseRequest(ClientContext clientContext) {
        super(clientContext);
    }

    public Class<? extends Response> getResponseClass() {
        return CloseResponse.class;
    }

    public Response onServerArrival() {
        // The reply is built from this request before the server handler drops the context, and it
        // is still returned after the removal.
        CloseResponse closeResponse = CloseResponse.newCloseResponse(this, getClientContext());
        getServerHandler().removeClientContext(getClientContext());
        return closeResponse;
    }
}
