/*
 * Query results from one instance, sent back to the client as an async message. It wraps the
 * request's ResultsCollector, whose instance results are handed out with an unchecked type. It
 * also carries a record count that stays -1 until the sender sets it. Once it arrives, the base
 * class attaches the client's pending RequestResults, and getQueryResults exposes them as
 * QueryResults.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.QueryResults;
import com.melrotia.dbms.shard.client.ResultsCollector;
import com.melrotia.dbms.shard.common.Instance;

public class InstanceQueryResults
        extends InstanceResults {
    private static final long serialVersionUID = -881847170317620340L;
    private final ResultsCollector resultsCollector;
    /**
     * -1 means no count has been set.
     */
    private long recordCount = -1;

    public static InstanceQueryResults newInstanceQueryResults(QueryRequest queryRequest,
                                                               Instance instance,
                                                               ResultsCollector resultsCollector) {
        return new InstanceQueryResults(queryRequest, instance, resultsCollector);
    }

    private InstanceQueryResults(QueryRequest queryRequest,
                                 Instance instance,
                                 ResultsCollector resultsCollector) {
        super(queryRequest, instance);
        this.resultsCollector = resultsCollector;
    }

    /**
     * Unchecked cast: the caller picks R, so a wrong choice fails as a ClassCastException where
     * the value is used, not here.
     */
    @SuppressWarnings("unchecked")
    public <R> R getInstanceResults() {
        return (R) resultsCollector.getInstanceResults();
    }

    /**
     * Null until onClientArrival has attached the client's pending results.
     */
    public QueryResults getQueryResults() {
        return (QueryResults) requestResults;
    }

    public long getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(long rowcount) {
        recordCount = rowcount;
    }
}
