/*
 * Declares callbacks that each receive a ServerHandler. The two lifecycle callbacks take only the
 * handler, while the other six also take an Apache MINA IoSession plus a request, response, async
 * message, idle status or throwable.
 */
package com.melrotia.dbms.shard.server;

import com.melrotia.dbms.shard.msgs.AsyncMessage;
import com.melrotia.dbms.shard.msgs.Request;
import com.melrotia.dbms.shard.msgs.Response;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public interface ServerListener {

    void onServerStartup(final ServerHandler serverHandler);

    void onServerShutdown(final ServerHandler serverHandler);

    void onRequestReceived(ServerHandler serverHandler, IoSession ioSession, Request request);

    void onResponseSend(ServerHandler serverHandler, IoSession ioSession, Response response);

    /**
     * The handler parameter is named messageHandler here, but it has the same ServerHandler type
     * as in the other callbacks.
     */
    void onAsyncMessage(ServerHandler messageHandler, IoSession ioSession, AsyncMessage asyncMessage);

    void onSessionIdle(ServerHandler serverHandler, IoSession ioSession, IdleStatus idleStatus);

    void onServerException(ServerHandler serverHandler, IoSession ioSession, Throwable e);

    /**
     * Kept separate from onServerException, so an implementation can treat execution throwables
     * differently from server ones.
     */
    void onExecutionException(ServerHandler serverHandler, IoSession ioSession, Throwable e);
}
