/*
 * Asks the server to cancel an earlier request. It carries only that request's id. On arrival the
 * server handler finds the pending response for that id within this client context, cancels it,
 * and answers with a CancelResponse.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;

public class CancelRequest extends Request {
    private static final long serialVersionUID = -3088958376776871675L;
    /**
     * Only the id is stored, not the request object. This request gets its own fresh id from the
     * Request constructor, distinct from this one.
     */
    private final long originalRequestId;

    public static CancelRequest newCancelRequest(ClientContext clientContext,
                                                 Request request) {
        return new CancelRequest(clientContext, request);
    }

    private CancelRequest(ClientContext clientContext,
                          Request request) {
        super(clientContext);
        originalRequestId = request.getRequestId();
    }

    public Class<? extends Response> getResponseClass() {
        return CancelResponse.class;
    }

    public Response onServerArrival()
    {
        ResponseWithResults response = getServerHandler().getPendingResponse(getClientContext(),
                                                                             originalRequestId);
        // Assumes a pending response exists for the id in this context when the cancel arrives.
        response.cancel();
        return CancelResponse.newCancelResponse(this);
    }
}
