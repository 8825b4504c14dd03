/*
 * Client-side handle for the outcome of one request. On construction it links itself to the
 * request and registers with the session. Waiting and completion checks are passed on to the
 * request. Subclasses receive the per-instance results and a completion call. cancel sends a
 * CancelRequest for the request, blocks for the reply, and then unregisters from the session.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.msgs.CancelRequest;
import com.melrotia.dbms.shard.msgs.CancelResponse;
import com.melrotia.dbms.shard.msgs.InstanceResults;
import com.melrotia.dbms.shard.msgs.Request;

import java.util.concurrent.TimeUnit;

public abstract class RequestResults {

    /**
     * Ids start at 0 and go up by one for each RequestResults created.
     */
    private static int idGenerator = 0;

    private final ClientHandler clientHandler;
    private final Request request;
    private final boolean synchronous;
    private final int requestResultId;

    private ExecutionContext executionContext;

    protected RequestResults(final ClientHandler clientHandler, final Request request, final boolean synchronous) {
        this.clientHandler = clientHandler;
        this.request = request;
        this.synchronous = synchronous;
        this.requestResultId = getNextId();

        // Done in the constructor, so every subclass instance is linked to its request and known
        // to the session before the constructor returns.
        request.setRequestResults(this);
        clientHandler.getSession().addRequestResult(this);
    }

    private static int getNextId() {
        return idGenerator++;
    }

    public int getRequestResultId() {
        return requestResultId;
    }

    /**
     * This is the id of the underlying request, unlike getRequestResultId, which is this object's
     * own counter value.
     */
    public long getResultId() {
        return getRequest().getRequestId();
    }

    public abstract void onInstanceResultsReceived(InstanceResults instanceResults);

    public abstract void onResultsComplete(Session session);

    private ClientHandler getClientHandler() {
        return clientHandler;
    }

    protected Request getRequest() {
        return this.request;
    }

    public void waitForResponse()
        throws InterruptedException {
        getRequest().waitForResponse();
    }

    public void waitForResponse(final long timeout, final TimeUnit unit)
        throws InterruptedException {
        getRequest().waitForResponse(timeout, unit);
    }

    public boolean isCompleted() {
        return getRequest().isRequestCompleted();
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    /**
     * Returns true once the cancel response has arrived. If the wait is interrupted, the exception
     * propagates and this object stays registered with the session.
     */
    public boolean cancel()
        throws InterruptedException {
        final ClientHandler clientHandler = getClientHandler();
        final CancelRequest request = CancelRequest.newCancelRequest(clientHandler.getClientContext(), getRequest());
        final CancelResponse response = (CancelResponse)clientHandler.sendRequestWithWait(request);
        getClientHandler().getSession().removeRequestResult(this);
        return true;
    }

    void setExecutionContext(final ExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    /**
     * The cast is unchecked: the caller picks T, and a mismatch shows up as a ClassCastException
     * where the value is used. The value is null until setExecutionContext is called, which
     * Query's arrival listener does with the context from the response.
     */
    public <T extends ExecutionContext> T getExecutionContext() {
        return (T)this.executionContext;
    }
}
