package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.query.ObjectListener;

import java.io.Serializable;

/**
 * Holds one instance's results; they travel with the collector back to the client.
 */
public abstract class ResultsCollector<T, R> extends ObjectWithExecutionContext
    implements ObjectListener<T>, Serializable
{
    private static final long serialVersionUID = -9077488864727739071L;

    private R results = null;

    public void setInstanceResults(final R results) {
        this.results = results;
    }

    public R getInstanceResults() {
        return results;
    }
}
