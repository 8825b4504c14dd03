/*
 * Pairs a session context with a single SessionIO that is created with it and reused for every
 * evaluation made through this context.
 */
package com.melrotia.polydsl.shell;

public class DslEvaluationContext {

    private final SessionIO sessionIO = new SessionIO();
    private final DslSessionContext sessionContext;

    public DslEvaluationContext(final DslSessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    public DslSessionContext getSessionContext() {
        return this.sessionContext;
    }

    public SessionIO getSessionIO() {
        return this.sessionIO;
    }
}
