/*
 * Serializable comparator for ordering shard instances that also carries an execution context
 * through its base class; subclasses supply compare.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.common.Instance;

import java.io.Serializable;
import java.util.Comparator;

public abstract class InstanceComparator
    extends ObjectWithExecutionContext
    implements Comparator<Instance>, Serializable
{
    private static final long serialVersionUID = -5647313736734656687L;
}
