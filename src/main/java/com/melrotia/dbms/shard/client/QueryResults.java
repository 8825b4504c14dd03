/*
 * Gathers one query's per-instance results on the client. Each arriving InstanceQueryResults is
 * stored under its instance and handed to the strategy's listeners. Each listener gets either the
 * results or the instance's exception, and then a single onQueryCompletion when onResultsComplete
 * is called. Registration with the request and the session happens in the RequestResults
 * constructor.
 */
package com.melrotia.dbms.shard.client;

import com.google.common.collect.MapMaker;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.msgs.InstanceQueryResults;
import com.melrotia.dbms.shard.msgs.InstanceResults;
import com.melrotia.dbms.shard.msgs.QueryRequest;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class QueryResults
    extends RequestResults
    implements Serializable
{
    private static final long serialVersionUID = -6114063327278146969L;

    /**
     * Concurrent map keyed by instance, so a second result for the same instance replaces the
     * first.
     */
    private final transient Map<Instance, InstanceQueryResults> instanceResults = new MapMaker().makeMap();
    private final QueryStrategy strategy;
    private final transient Query query;

    private QueryResults(final ClientHandler clientHandler,
                         final QueryRequest queryRequest,
                         final QueryStrategy strategy,
                         final Query query,
                         final boolean synchronous) {
        // The superclass constructor sets this object as the request's results and adds it to the
        // client handler's session.
        super(clientHandler, queryRequest, synchronous);
        this.strategy = strategy;
        this.query = query;
    }

    public static QueryResults newQueryResults(final ClientHandler clientHandler,
                                               final QueryRequest queryRequest,
                                               final QueryStrategy strategy,
                                               final Query query,
                                               final boolean synchronous) {
        return new QueryResults(clientHandler, queryRequest, strategy, query, synchronous);
    }

    public QueryStrategy getStrategy() {
        return strategy;
    }

    public Query getQuery() {
        return this.query;
    }

    public Map<Instance, InstanceQueryResults> getInstanceResults() {
        return instanceResults;
    }

    private List<QueryResultsListener> getResultsListeners() {
        // The listeners belong to the strategy, so several queries that share one strategy all
        // notify the same listeners.
        return getStrategy().getResultsListeners();
    }

    /**
     * Synchronized together with onResultsComplete, so listener calls for one QueryResults never
     * overlap. The cast needs an InstanceQueryResults; any other InstanceResults subtype raises
     * ClassCastException.
     */
    public synchronized void onInstanceResultsReceived(final InstanceResults instanceResults) {
        final InstanceQueryResults instanceQueryResults = (InstanceQueryResults)instanceResults;
        getInstanceResults().put(instanceResults.getInstance(), instanceQueryResults);
        for (final QueryResultsListener listener : getResultsListeners()) {
            // hasException picks exactly one of the two callbacks for each listener per instance.
            // The results are stored in the map in both cases.
            if (instanceQueryResults.hasException())
                listener.onInstanceException(instanceQueryResults.getInstance(), instanceQueryResults.getException());
            else
                listener.onInstanceQueryResults(instanceQueryResults);
        }
    }

    /**
     * Tells every strategy listener the query has finished. It does not check that every instance
     * has reported.
     */
    public synchronized void onResultsComplete(final Session session) {
        for (final QueryResultsListener resultsListener : getResultsListeners())
            resultsListener.onQueryCompletion();
    }
}
