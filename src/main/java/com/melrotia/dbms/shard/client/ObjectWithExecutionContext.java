/*
 * Serializable base that holds one ExecutionContext, which is null until it is set. The accessors
 * are final, so subclasses cannot change how the context is stored.
 */
package com.melrotia.dbms.shard.client;

import java.io.Serializable;

public abstract class ObjectWithExecutionContext
    implements Serializable
{
    private static final long serialVersionUID = -5704036149151109078L;

    private ExecutionContext executionContext = null;

    public final ExecutionContext getExecutionContext() {
        return this.executionContext;
    }

    public final void setExecutionContext(final ExecutionContext executionContext) {
        this.executionContext = executionContext;
    }
}
