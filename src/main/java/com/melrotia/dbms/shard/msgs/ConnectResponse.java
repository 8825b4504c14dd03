/*
 * Reply to a connection request: it carries a status, Unknown until set, and the client context
 * taken from the request. Request.verifyResponse skips its client context id check for this class
 * alone.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;

public class ConnectResponse extends Response {
    private static final long serialVersionUID = 4524897268972756518L;

    static public enum Status {
        Valid, Invalid, Unknown
    }

    private Status status = Status.Unknown;
    private final ClientContext clientContext;

    public static ConnectResponse newConnectResponse(Request request) {
        return new ConnectResponse(request);
    }

    private ConnectResponse(Request request) {
        super(request);
        // Copied from the request's server-side context, which exists only after setServerContext
        // has run on that request.
        clientContext = request.getClientContext();
    }

    public ClientContext getClientContext() {
        return clientContext;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
