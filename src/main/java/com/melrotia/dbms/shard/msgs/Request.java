/*
 * Base for every message that expects exactly one response. A waiting thread blocks on a one-shot
 * latch; assignResponseReturnValue stores the response and releases it, and waitForResponse
 * returns whatever was stored. verifyResponse checks a candidate response against this request's
 * state, type and ids. On the server, setServerContext supplies the handler, session and client
 * context that onServerArrival and sendToClient use; those fields are transient, so they exist
 * only in the process that set them.
 */
package com.melrotia.dbms.shard.msgs;

import com.melrotia.dbms.shard.client.ArrivalListener;
import com.melrotia.dbms.shard.client.ClientContext;
import com.melrotia.dbms.shard.client.ClientHandler;
import com.melrotia.dbms.shard.client.RequestResults;
import com.melrotia.dbms.shard.common.LatchedCommand;
import com.melrotia.dbms.shard.common.ShardException;
import com.melrotia.dbms.shard.server.ServerHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.session.IoSession;

public abstract class Request extends BaseMessage {
    /**
     * Shared by all requests in the process; incrementAndGet makes the first id 2 and keeps ids
     * distinct even when requests are built on several threads at once.
     */
    private final static AtomicLong requestIdGenerator = new AtomicLong(1);
    private static final long serialVersionUID = 93306225772362533L;
    /**
     * Counted down once, so waiters are released a single time. Being transient, a deserialized
     * copy gets null here, because field initializers do not run on deserialization.
     */
    private final transient CountDownLatch clientCountdown = new CountDownLatch(1);
    private transient LatchedCommand responseCommand = null;
    private transient RequestResults requestResults = null;
    private final long requestId;
    /**
     * Volatile, so threads that did not store the response still read the latest value.
     */
    private volatile Response returnResponse = null;
    /**
     * Transient, so a deserialized copy starts at false.
     */
    private transient volatile boolean responseSent = false;
    private transient ServerHandler serverHandler = null;
    private transient IoSession ioSession = null;
    private transient ClientContext clientContext = null;
    private transient ArrivalListener arrivalListener = null;

    /**
     * Every instance, of any subclass, draws a fresh id here at construction.
     */
    public Request(ClientContext clientContext) {
        super(clientContext);
        requestId = getNextRequestId();
    }

    private static long getNextRequestId() {
        return requestIdGenerator.incrementAndGet();
    }

    public long getRequestId() {
        return requestId;
    }

    private CountDownLatch getClientCountdown() {
        return clientCountdown;
    }

    public LatchedCommand getResponseCommand() {
        return responseCommand;
    }

    protected void setResponseCommand(LatchedCommand responseCommand) {
        this.responseCommand = responseCommand;
    }

    public RequestResults getRequestResults() {
        return requestResults;
    }

    public void setRequestResults(RequestResults requestResults) {
        this.requestResults = requestResults;
    }

    public boolean isResponseSent() {
        return responseSent;
    }

    public void setResponseSent(boolean responseSent) {
        this.responseSent = responseSent;
    }

    /**
     * Blocks until a response is assigned; the latch cannot be reset, so later calls return at
     * once.
     */
    public void awaitResponse() throws InterruptedException {
        getClientCountdown().await();
    }

    /**
     * The timeout result is discarded, so this returns silently either way; isRequestCompleted
     * tells the two cases apart.
     */
    public void awaitResponse(long timeout,
                              TimeUnit unit) throws InterruptedException {
        getClientCountdown().await(timeout, unit);
    }

    abstract public Class<? extends Response> getResponseClass();

    abstract public Response onServerArrival();

    /**
     * Checks run in this order: no response stored yet, latch not yet released, exact response
     * class, same request id, same client handler id, and same client context id except for
     * ConnectResponse. The class test uses equals, so a subclass fails; for example, a
     * CancelRequest accepts only an object whose class is exactly CancelResponse.
     */
    public void verifyResponse(Response response) {
        if (getReturnResponse() != null) {
            throw new ShardException("Response has already been set to value of type: " + getReturnResponse().getClass() + " wanted to set to value of type" +
                                     response.getClass());
        }

        if (getClientCountdown().getCount() <= 0) {
            throw new ShardException("Timing problem with Request");
        }

        if (!response.getClass().equals(getResponseClass())) {
            throw new ShardException("Expecting sync response class " + getResponseClass() + " but got class " + response.getClass());
        }

        if (response.getRequestId() != getRequestId()) {
            throw new ShardException("Request/Response RequestId mismatch");
        }

        if (response.getClientHandlerId() != this.getClientHandlerId()) {
            throw new ShardException("Request/Response clientHandlerId mismatch");
        }

        if (response.getClass() != ConnectResponse.class) {
            if (getClientContextId() != response.getClientContextId()) {
                throw new ShardException("ClientContextId mismatch");
            }
        }
    }

    /**
     * Clears any stored response and stamps the handler id that verifyResponse compares. It does
     * not reset the latch, so a request that was already answered still fails the timing check.
     */
    public void setClientHandler(ClientHandler clientHandler) {
        setReturnResponse(null);
        setClientHandlerId(clientHandler.getClientHandlerId());
    }

    /**
     * Stores the response before counting down, so a released waiter reads it; it does not call
     * verifyResponse itself.
     */
    public void assignResponseReturnValue(Response response) {
        setReturnResponse(response);
        getClientCountdown().countDown();
    }

    protected Response getReturnResponse() {
        return returnResponse;
    }

    protected void setReturnResponse(Response response) {
        this.returnResponse = response;
    }

    /**
     * True only after a response was assigned; a timed-out wait leaves it false.
     */
    public boolean isRequestCompleted() {
        return (getClientCountdown().getCount() == 0);
    }

    public Response waitForResponse() throws InterruptedException {
        awaitResponse();
        return getReturnResponse();
    }

    /**
     * Returns null if the timeout passes with no response assigned.
     */
    public Response waitForResponse(long timeout,
                                    TimeUnit unit) throws InterruptedException {
        awaitResponse(timeout, unit);
        return getReturnResponse();
    }

    /**
     * Must run before onServerArrival or sendToClient. CancelRequest and CloseRequest read the
     * handler and client context set here.
     */
    public void setServerContext(ServerHandler serverHandler,
                                 IoSession ioSession,
                                 ClientContext clientContext) {
        this.serverHandler = serverHandler;
        this.ioSession = ioSession;
        this.clientContext = clientContext;
    }

    public ClientContext getClientContext() {
        return clientContext;
    }

    public IoSession getIoSession() {
        return ioSession;
    }

    public ServerHandler getServerHandler() {
        return serverHandler;
    }

    /**
     * Both overloads pass this request to the server handler along with the message, and both need
     * setServerContext to have run.
     */
    public void sendToClient(final Response response) {
        getServerHandler().writeResponse(this, response);
    }

    public void sendToClient(final AsyncMessage asyncMessage) {
        getServerHandler().writeAsyncMessage(this, asyncMessage);
    }

    /**
     * Only held here for getResponseListener; it is transient like the other local-only fields.
     */
    public void setResponseArrivalListener(final ArrivalListener arrivalListener) {
        this.arrivalListener = arrivalListener;
    }

    public ArrivalListener getResponseListener() {
        return this.arrivalListener;
    }
}
