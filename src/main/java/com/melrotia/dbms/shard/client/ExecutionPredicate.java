/*
 * Serializable predicate base that carries an execution context over a generic input type; it adds
 * nothing itself.
 */
package com.melrotia.dbms.shard.client;

public abstract class ExecutionPredicate<P>
    extends PredicateWithContext<P>
{
    private static final long serialVersionUID = 2597621292877904243L;
}
