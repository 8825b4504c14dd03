/*
 * Server response that carries a Throwable instead of a result and exposes it through
 * IsAnException. The request id, session id and client-side client id all go to
 * ResponseFromServer.
 */
package com.talbetor.bridge.msgs.common;

import com.melrotia.abob.msgs.IsAnException;

public final class ExceptionFromServer
        extends ResponseFromServer
        implements IsAnException {
    private static final long serialVersionUID = -820330834296312570L;

    private final Throwable exception;

    public ExceptionFromServer(final long requestId, final String sessionId, final long clientSideClientId, final Throwable exception) {
        super(requestId, sessionId, clientSideClientId);
        this.exception = exception;
    }

    @Override
    public Throwable getException() {
        return this.exception;
    }
}
