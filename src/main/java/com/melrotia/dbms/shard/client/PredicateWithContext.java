/*
 * Serializable Guava predicate base that also carries an ExecutionContext; subclasses implement
 * apply.
 */
package com.melrotia.dbms.shard.client;

import com.google.common.base.Predicate;

import java.io.Serializable;

public abstract class PredicateWithContext<P>
    extends ObjectWithExecutionContext
    implements Predicate<P>, Serializable
{
    private static final long serialVersionUID = 8747426778297019734L;

}
