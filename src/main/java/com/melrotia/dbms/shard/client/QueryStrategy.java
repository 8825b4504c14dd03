/*
 * Query strategy that also holds the listeners QueryResults notifies as instance results arrive
 * and when the query completes.
 */
package com.melrotia.dbms.shard.client;

import com.google.common.collect.Lists;

import java.util.List;

public class QueryStrategy
    extends Strategy<QueryExecutionPredicate>
{
    private static final long serialVersionUID = -1319298323862737026L;

    /**
     * getResultsListeners returns this list itself, so adding through it has the same effect as
     * addQueryResultListener.
     */
    private final transient List<QueryResultsListener> resultsListeners = Lists.newArrayList();

    public List<QueryResultsListener> getResultsListeners() {
        return this.resultsListeners;
    }

    public void addQueryResultListener(final QueryResultsListener resultsReturnCallback) {
        getResultsListeners().add(resultsReturnCallback);
    }
}
