/*
 * Implements every ServerListener callback with an empty body, so a subclass overrides only the
 * events it cares about and the rest do nothing.
 */
package com.melrotia.dbms.shard.server;

import com.melrotia.dbms.shard.msgs.AsyncMessage;
import com.melrotia.dbms.shard.msgs.Request;
import com.melrotia.dbms.shard.msgs.Response;

import java.io.Serializable;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * Being Serializable lets a subclass instance go through Java serialization, provided the
 * subclass's own fields are serializable too.
 */
public class ServerListenerAdapter implements ServerListener, Serializable {

    /**
     * A fixed version id keeps serialized instances readable after recompiles, as long as the
     * class stays compatible.
     */
    private static final long serialVersionUID = -5859919491420148739L;

    @Override
    public void onServerStartup(ServerHandler serverHandler) {
    }

    @Override
    public void onServerShutdown(ServerHandler serverHandler) {
    }

    @Override
    public void onRequestReceived(ServerHandler serverHandler, IoSession session, Request request) {
    }

    @Override
    public void onResponseSend(ServerHandler serverHandler, IoSession session, Response response) {
    }

    @Override
    public void onAsyncMessage(ServerHandler messageHandler, IoSession ioSession, AsyncMessage asyncMessage) {
    }

    /**
     * The adapter takes no action on the session for any IdleStatus.
     */
    @Override
    public void onSessionIdle(ServerHandler handler, IoSession session, IdleStatus status) {
    }

    @Override
    public void onServerException(ServerHandler serverHandler, IoSession session, Throwable e) {
    }

    /**
     * Throwables passed to either exception callback are dropped unless a subclass overrides it.
     */
    @Override
    public void onExecutionException(ServerHandler serverHandler, IoSession session, Throwable e) {
    }
}
