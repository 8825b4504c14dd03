/*
 * Carries a user name and password from a client to the shard server, where onServerArrival
 * compares them with the configured shard server credentials and answers with a ConnectResponse
 * marked Valid or Invalid. On a match, the request's client context is registered with the server
 * handler. Instances are built only through the static factory, because the constructor is
 * private.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.config.DbmsServerConfig;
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
        // Unlike QueryRequest, which passes its session's client context, this request hands null
        // to the superclass.
        super(null);
        this.userName = userName;
        this.password = password;
    }

    public Class<? extends Response> getResponseClass() {
        return ConnectResponse.class;
    }

    /**
     * Only a client with the server's user name and password is registered; the server refuses
     * every other request of an unregistered client.
     */
    public Response onServerArrival() {
        ConnectResponse response = ConnectResponse.newConnectResponse(this);
        if (userName.equals(DbmsServerConfig.getShardServerUsername()) &&
            password.equals(DbmsServerConfig.getShardServerPassword())) {
            // Registration happens before the status is set, so a Valid response always follows a
            // registered context.
            getServerHandler().addClientContext(getClientContext());
            response.setStatus(ConnectResponse.Status.Valid);
        }
        else
            response.setStatus(ConnectResponse.Status.Invalid);
        return response;
    }

    public static ClientContext newClientContext() {
        return ClientContext.newClientContext();
    }
}
