/*
 * Runs SQL for one session and class. It builds a QueryRequest and its QueryResults, and attaches
 * a listener that copies the execution context from the response onto the results. The request is
 * then sent through the session's ClientHandler, and the results object is returned.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.shard.msgs.QueryRequest;
import com.melrotia.dbms.shard.msgs.QueryResponse;
import com.melrotia.dbms.shard.msgs.Response;

public class Query {
    private final Session session;
    private final Class<?> clazz;

    public Query(final Session session, final Class<?> clazz) {
        this.session = session;
        this.clazz = clazz;
    }

    public Session getSession() {
        return session;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public QueryResults execute(final QueryStrategy strategy,
                                final CollectorFactory collectorFactory,
                                final String sql,
                                final WhereArg... args)
        throws InterruptedException {
        // The short form never waits: it returns as soon as the request has been written.
        return execute(strategy, collectorFactory, false, sql, args);
    }

    public QueryResults execute(final QueryStrategy strategy,
                                final CollectorFactory collectorFactory,
                                final boolean waitForResults,
                                final String sql,
                                final WhereArg... args)
        throws InterruptedException {
        final ClientHandler clientHandler = getSession().getClientHandler();
        final QueryRequest queryRequest = QueryRequest.newQueryRequest(this, strategy, collectorFactory, sql, args);
        // The results object is built before sending because its constructor links itself to the
        // request and registers with the session. ClientHandler.findPendingRequestResults reaches
        // it through that link.
        final QueryResults queryResults = QueryResults.newQueryResults(clientHandler, queryRequest, strategy, this, waitForResults);
        // The listener is attached before sending so it is in place however soon the response
        // arrives. messageReceived calls it before assigning the response return value.
        queryRequest.setResponseArrivalListener(new ArrivalListener() {
            public void onClientArrival(final Response resp) {
                final QueryResponse queryResponse = (QueryResponse)resp;
                queryResults.setExecutionContext(queryResponse.getExecutionContext());
            }
        });

        // When waitForResults is true the call blocks until the response arrives. Either way the
        // same QueryResults is returned, and it fills as instance results come in.
        if (waitForResults)
            clientHandler.sendRequestWithWait(queryRequest);
        else
            clientHandler.sendRequestWithNoWait(queryRequest);
        return queryResults;
    }
}
