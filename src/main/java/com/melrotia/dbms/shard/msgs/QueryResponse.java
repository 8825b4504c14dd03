/*
 * Response to a QueryRequest that keeps the request itself, so cancelling the response can also
 * cancel the query. cancel first asks the request to stop, logs any failure at info level instead
 * of throwing it, and then runs the base cancellation.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.QueryResults;

import org.apache.log4j.Logger;

public class QueryResponse extends ResponseWithResults {
    private static final long serialVersionUID = -2299747225306105262L;
    private static final Logger logger = Logger.getLogger(QueryResponse.class);
    /**
     * Transient, so a deserialized copy holds null here.
     */
    private final transient QueryRequest queryRequest;

    public static QueryResponse newQueryResponse(QueryRequest queryRequest) {
        return new QueryResponse(queryRequest);
    }

    private QueryResponse(QueryRequest request) {
        super(request, request.getStrategy());
        queryRequest = request;
    }

    public QueryResults getQueryResults() {
        return (QueryResults) getRequestResults();
    }

    private QueryRequest getQueryRequest() {
        return queryRequest;
    }

    public void cancel() {
        try {
            getQueryRequest().cancel();
        } catch (Throwable e) {
            logger.info("SQLException on cancel(): " + e);
        }

        super.cancel();
    }
}
