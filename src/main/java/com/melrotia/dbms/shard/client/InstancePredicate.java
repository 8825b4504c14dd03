/*
 * Context-carrying predicate fixed to shard instances; subclasses implement the Guava apply test.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.common.Instance;

public abstract class InstancePredicate
    extends PredicateWithContext<Instance>
{
    private static final long serialVersionUID = -5439097347398924906L;
}
