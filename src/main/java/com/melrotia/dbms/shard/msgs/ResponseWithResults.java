/*
 * Response for requests that run across several instances. On the server it collects the Futures
 * of the submitted jobs so they can be cancelled. On the client it finds the pending request
 * results by request id, completes them, and reports itself to the client handler. The execution
 * context travels with it only when the strategy asks for it.
 */
package com.melrotia.dbms.shard.msgs;

import com.google.common.collect.Lists;
import com.melrotia.dbms.shard.client.ExecutionContext;
import com.melrotia.dbms.shard.client.RequestResults;
import com.melrotia.dbms.shard.client.Session;
import com.melrotia.dbms.shard.client.Strategy;
import com.melrotia.dbms.shard.common.FutureReturn;

import java.util.List;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

public abstract class ResponseWithResults
        extends Response {
    private static final Logger      logger           = Logger.getLogger(ResponseWithResults.class);
    private static final long           serialVersionUID = 1153293161636025845L;
    /**
     * Transient and server-side only: a deserialized copy does not rerun this initializer, so the
     * list is null there.
     */
    private transient            List<Future<FutureReturn>> futureList       = Lists.newArrayList();
    private transient            RequestResults requestResults  = null;
    private final                ExecutionContext executionContext;

    public ResponseWithResults(final Request request,
                               final Strategy strategy) {
        super(request);
        // Stays null unless the strategy asks for its execution context to be returned.
        this.executionContext = strategy.getReturnExecutionContext() ? strategy.getExecutionContext() : null;
    }

    /**
     * Cancels with interruption each Future not yet done. A throwable from one cancel is logged at
     * info and does not stop the loop.
     */
    public void cancel() {
        for (final Future<FutureReturn> future : futureList) {
            if (!future.isDone()) {
                try {
                    future.cancel(true);
                }
                catch (Throwable e) {
                    logger.info("Exception on cancel(): " + e);
                }
            }
        }
    }

    protected RequestResults getRequestResults() {
        return requestResults;
    }

    public void addToFutureList(final Future<FutureReturn> future) {
        this.futureList.add(future);
    }

    public <T extends ExecutionContext> T getExecutionContext() {
        // Unchecked cast: the caller picks T, and a wrong choice shows up as a ClassCastException
        // at the caller's assignment.
        return (T)this.executionContext;
    }

    @Override
    public void onClientArrival(final Session session) {
        requestResults = session.getClientHandler()
                                .findPendingRequestResults(getRequestId());
        // Results are completed before they are removed from the session, and the client handler
        // is told only after both steps.
        getRequestResults().onResultsComplete(session);
        session.removeRequestResult(getRequestResults());

        session.getClientHandler()
               .reportResponse(this);
    }
}
