/*
 * Reply for a TransactionRequest. It keeps a server-side link to the request so that cancelling
 * first stops the request's running SQL statements and then cancels the pending instance Futures
 * through the parent. On the client, the completed results are exposed as TransactionResults.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.TransactionResults;

import org.apache.log4j.Logger;

public class TransactionResponse
        extends ResponseWithResults {

    private static final long               serialVersionUID       = 4366943547973432056L;
    private static final Logger logger               = Logger.getLogger(TransactionResponse.class);
    /**
     * Transient, so it is set only on the server-side object that built this response.
     */
    private final transient TransactionRequest transactionRequest;

    public static TransactionResponse newTransactionResponse(final TransactionRequest request) {
        return new TransactionResponse(request);
    }

    private TransactionResponse(final TransactionRequest request) {
        super(request, request.getStrategy());
        this.transactionRequest = request;
    }

    public TransactionResults getTransactionResults() {
        // The cast assumes the results registered for this request id are TransactionResults; the
        // value is null until onClientArrival has run.
        return (TransactionResults) getRequestResults();
    }

    private TransactionRequest getTransactionRequest() {
        return this.transactionRequest;
    }

    @Override
    public void cancel() {
        // Any failure from statement cancellation is logged and swallowed, so super.cancel still
        // runs.
        try {
            getTransactionRequest().cancel();
        }
        catch (Throwable e) {
            logger.info("SQLException on cancel(): " + e);
        }
        super.cancel();
    }
}
