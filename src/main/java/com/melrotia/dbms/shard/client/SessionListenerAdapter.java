/*
 * Gives every SessionListener callback an empty body, so a subclass overrides only the session
 * events it cares about and the rest are ignored.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.msgs.Request;
import com.melrotia.dbms.shard.msgs.Response;

import java.io.Serializable;

import org.apache.mina.core.session.IdleStatus;

/**
 * Abstract although nothing in it is abstract, so it is only used through a subclass; being
 * Serializable, such a subclass can be serialized when its own fields allow it.
 */
public abstract class SessionListenerAdapter
        implements SessionListener, Serializable {

    private static final long serialVersionUID = -6921327378442435582L;

    @Override
    public void onSessionRequest(final ClientHandler clientHandler, final Request request) {
    }

    @Override
    public void onSessionResponse(final ClientHandler clientHandler, final Response response) {
    }

    @Override
    public void onSessionIdle(final ClientHandler clientHandler, final IdleStatus idleStatus) {
    }

    @Override
    public void onSessionException(final ClientHandler clientHandler, final Throwable throwable) {
    }

    @Override
    public void onSessionConnect(final ClientHandler clientHandler) {
    }

    @Override
    public void onSessionClose(final ClientHandler clientHandler) {
    }
}
