/*
 * Empty serializable base type for execution contexts attached to results, predicates and
 * collectors.
 */
package com.melrotia.dbms.shard.client;

import java.io.Serializable;

public abstract class ExecutionContext
    implements Serializable
{
    private static final long serialVersionUID = 8867796108880270967L;

}
