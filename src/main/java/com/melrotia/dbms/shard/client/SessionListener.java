/*
 * Callback contract for events on a client session: requests, responses, idle periods, exceptions,
 * connects and closes, each reported along with the ClientHandler on which it happened.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.msgs.Request;
import com.melrotia.dbms.shard.msgs.Response;

import org.apache.mina.core.session.IdleStatus;

public interface SessionListener {

    void onSessionRequest(ClientHandler clientHandler, Request request);

    void onSessionResponse(ClientHandler clientHandler, Response response);

    void onSessionIdle(ClientHandler clientHandler, IdleStatus idleStatus);

    void onSessionException(ClientHandler clientHandler, Throwable throwable);

    void onSessionConnect(ClientHandler clientHandler);

    void onSessionClose(ClientHandler clientHandler);
}
