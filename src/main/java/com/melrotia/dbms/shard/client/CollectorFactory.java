/*
 * Serializable factory that makes a separate results collector for each shard instance passed to
 * it.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.common.Instance;

import java.io.Serializable;

public abstract class CollectorFactory
    implements Serializable
{
    private static final long serialVersionUID = 3692316010113977045L;

    public abstract ResultsCollector newResultSetCollector(Instance instance);
}
