/*
 * Implements all three listener callbacks as no-ops, so a subclass overrides only the ones it
 * needs. The class is abstract with no abstract methods, so it must be subclassed to be used.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.msgs.InstanceQueryResults;

import java.io.Serializable;

public abstract class QueryResultsAdapter
    implements QueryResultsListener, Serializable
{
    private static final long serialVersionUID = 1896831774310270326L;

    public QueryResultsAdapter() {
    }

    public void onInstanceQueryResults(final InstanceQueryResults instanceResults) {
    }

    public void onInstanceException(final Instance instance, final Throwable throwable) {
    }

    public void onQueryCompletion() {
    }
}
