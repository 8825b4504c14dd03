/*
 * Base for the results one instance sends back for a request. On the sending side it records the
 * request id, the instance, a logger built from the request, start and finish timestamps, and any
 * failure with its transaction. It then travels to the client as an async message. On arrival,
 * onClientArrival finds the client's pending RequestResults by request id, attaches them and
 * passes this object to them, so subclasses can then read their typed results.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ClientContext;
import com.melrotia.dbms.shard.client.ClientHandler;
import com.melrotia.dbms.shard.client.RequestResults;
import com.melrotia.dbms.shard.client.Transaction;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.util.Utils;

import java.sql.Timestamp;

public abstract class InstanceResults
        extends AsyncMessage {
    private static final long serialVersionUID = -5806051158131092631L;
    private final ResultsLogger logger;
    private final Instance instance;
    private final long requestId;
    /**
     * Transient and set only on the client, in onClientArrival; subclasses cast it to their own
     * results type.
     */
    protected transient RequestResults requestResults = null;
    private Timestamp startTime;
    private Timestamp finishTime;
    private Throwable exception = null;
    private Transaction transaction = null;

    protected InstanceResults(Request request,
                              Instance instance) {
        super(request.getClientContext());
        logger = ResultsLogger.newResultsLogger(request);
        this.instance = instance;
        requestId = request.getRequestId();
    }

    public Instance getInstance() {
        return instance;
    }

    public long getRequestId() {
        return requestId;
    }

    /**
     * The failure and its transaction are stored together; hasException looks only at the
     * exception.
     */
    public void setException(Throwable exception,
                             Transaction transaction) {
        this.exception = exception;
        this.transaction = transaction;
    }

    public boolean hasException() {
        return getException() != null;
    }

    public Throwable getException() {
        return exception;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void markStartTime() {
        startTime = Utils.NOW();
    }

    public void markFinishTime() {
        finishTime = Utils.NOW();
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public Timestamp getFinishTime() {
        return finishTime;
    }

    /**
     * Milliseconds between the two marks; both must have been set first. For example, a start at
     * 1000 ms and a finish at 1250 ms give 250.
     */
    public long getElapsedTime() {
        return getFinishTime().getTime() - getStartTime().getTime();
    }

    protected void setRequestResults(RequestResults requestResults) {
        this.requestResults = requestResults;
    }

    public ResultsLogger getLogger() {
        return logger;
    }

    /**
     * Final, so every subclass shares this hand-off. The results are attached before
     * onInstanceResultsReceived is called, so they are already in place when that callback gets
     * this object.
     */
    public final void onClientArrival(ClientHandler clientHandler,
                                      ClientContext clientContext) {
        // Looks up the request id copied at construction, which is not transient and so survives
        // serialization.
        RequestResults requestResults = clientHandler.findPendingRequestResults(this.getRequestId());
        setRequestResults(requestResults);
        requestResults.onInstanceResultsReceived(this);
    }
}
