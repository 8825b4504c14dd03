/*
 * Response from a client that carries a Throwable instead of a result and exposes it through
 * IsAnException; only the request id and session id go to the base response.
 */
package com.talbetor.bridge.msgs.common;

import com.melrotia.abob.msgs.IsAnException;

public final class ExceptionFromClient
        extends ResponseFromClient
        implements IsAnException {
    private static final long serialVersionUID = -820330834296312570L;

    private final Throwable exception;

    public ExceptionFromClient(final long requestId, final String sessionId, final long clientSideClientId, final Throwable exception) {
        super(requestId, sessionId);
        this.exception = exception;
    }

    @Override
    public Throwable getException() {
        return this.exception;
    }
}
