package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;

public class ConnectRequest extends Request {
    private static final long serialVersionUID = -5086517596007925701L;
    final String userName;
    final String password;

    public static ConnectRequest newConnectRequest(String userName,
                                                   String password) {
        return new ConnectRequest(userName, password);
    }

    private ConnectRequest(String userName,
                           String password) {
        // Built with no ClientContext, so the inherited client context id is -1. verifyResponse
        // skips the context id comparison for ConnectResponse.
        super(null);
        this.userName = userName;
        this.password = password;
    }

    public Class<? extends Response> getResponseClass() {
        return ConnectResponse.class;
    }

    /**
     * Registers the client context that setServerContext supplied, then replies with status Valid.
     */
    public Response onServerArrival() {
        // TODO Use userName and password to determine what level of access to allow
        getServerHandler().addClientContext(getClientContext());
        ConnectResponse response = ConnectResponse.newConnectResponse(this);
        response.setStatus(ConnectResponse.Status.Valid);
        return response;
    }

    public static ClientContext newClientContext() {
        return ClientContext.newClientContext();
    }
}
