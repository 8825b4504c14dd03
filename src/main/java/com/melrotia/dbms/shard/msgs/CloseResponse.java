/*
 * Reply to a CloseRequest, built from the request it answers, with no fields of its own.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;

public class CloseResponse
        extends Response {
    private static final long serialVersionUID = 1105787203355946539L;

    public static CloseResponse newCloseResponse(Request request,
                                                 ClientContext clientContext) {
        return new CloseResponse(request, clientContext);
    }

    private CloseResponse(Request request,
                          ClientContext clientContext) {
        super(request);
    }
}
