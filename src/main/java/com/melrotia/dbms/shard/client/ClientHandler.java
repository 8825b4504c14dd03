/*
 * MINA handler for one client connection. It writes requests and async messages to the stored
 * IoSession and keeps each sent request in a pending table keyed by request id. It matches each
 * incoming Response back to its Request through that table. sessionCreated must store the
 * IoSession before anything is sent through the request or async-message paths that read it.
 * sessionOpened sends the initial ConnectRequest, so setInitialConnectRequest must be called
 * before the connection opens. Registered session listeners are told of sent requests, idle
 * periods and exceptions, and the scoreboard records every message sent and received.
 */
package com.melrotia.dbms.shard.client;

import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;
import com.melrotia.dbms.shard.common.ShardException;
import com.melrotia.dbms.shard.msgs.AsyncMessage;
import com.melrotia.dbms.shard.msgs.ConnectRequest;
import com.melrotia.dbms.shard.msgs.Request;
import com.melrotia.dbms.shard.msgs.Response;
import com.melrotia.util.MessageScoreboard;

import java.util.List;
import java.util.Map;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class ClientHandler
    extends IoHandlerAdapter
{
    /**
     * A plain static long that is only touched inside the synchronized getNextClientHandlerId, so
     * ids start at 0 and increase by one per handler.
     */
    private static long clientHandlerIdGenerator = 0l;

    private final MessageScoreboard messageScoreboard = new MessageScoreboard();
    private final PendingRequests pendingRequests = new PendingRequests();
    private final Map<Integer, RequestResults> pendingRequestResultsMap = new MapMaker().makeMap();
    /**
     * getSessionListenerList returns this list itself, so listeners added through it are seen by
     * every later notification loop.
     */
    private final List<SessionListener> sessionListenerList = Lists.newArrayList();
    private final Session session;
    private final long clientHandlerId;

    /**
     * These are volatile so that a value written by one thread is visible to other threads that
     * read it. For example, the IoSession is stored in the MINA sessionCreated callback and read
     * by threads that send requests.
     */
    private volatile ClientContext clientContext = null;
    private volatile IoSession ioSession = null;
    private volatile ConnectRequest initialConnectRequest = null;

    private ClientHandler(final Session session) {
        this.session = session;
        this.clientHandlerId = getNextClientHandlerId();
    }

    public static ClientHandler newClientHandler(final Session session) {
        return new ClientHandler(session);
    }

    private static synchronized long getNextClientHandlerId() {
        return clientHandlerIdGenerator++;
    }

    public Session getSession() {
        return session;
    }

    public ClientContext getClientContext() {
        return clientContext;
    }

    void setClientContext(final ClientContext context) {
        clientContext = context;
    }

    public long getClientHandlerId() {
        return clientHandlerId;
    }

    public void setInitialConnectRequest(final ConnectRequest connectRequest) {
        initialConnectRequest = connectRequest;
    }

    public MessageScoreboard getMessageScoreboard() {
        return messageScoreboard;
    }

    private ConnectRequest getInitialConnectRequest() {
        return initialConnectRequest;
    }

    IoSession getIoSession() {
        return ioSession;
    }

    public void sessionCreated(final IoSession session) throws Exception {
        ioSession = session;
    }

    /**
     * If setInitialConnectRequest was never called, the request is null and writeRequest throws a
     * NullPointerException at request.setClientHandler.
     */
    public void sessionOpened(final IoSession session) {
        // Send the initial ConnectRequest to the server
        writeRequest(session, getInitialConnectRequest());
    }

    /**
     * Dispatches on the runtime type of the message. Any type other than AsyncMessage, Response or
     * Throwable raises ShardException.
     */
    public void messageReceived(final IoSession session, final Object message) {
        if (message instanceof AsyncMessage) {
            final AsyncMessage am = (AsyncMessage)message;
            getMessageScoreboard().recordMessageReceived(am);
            // Async messages are not matched to any pending request. The message acts on arrival
            // itself, given this handler and the current client context.
            am.onClientArrival(this, getClientContext());
        }
        else if (message instanceof Response) {
            final Response response = (Response)message;
            response.setSession(getSession());
            getMessageScoreboard().recordMessageReceived(response);
            // Looks up the request by the id the response carries. PendingRequests.get throws
            // ShardException when that id is not pending, for example for a second response to an
            // id already removed below.
            final Request request = getPendingRequests().get(response.getRequestId());
            // The order of steps is fixed. The response is verified first, then the request's own
            // listener runs (Query uses it to copy the execution context onto its results), then
            // the response's hook. The return value is assigned only after those. The entry is
            // removed last, so the request can still be found while these steps run.
            request.verifyResponse(response);
            if (request.getResponseListener() != null)
                request.getResponseListener().onClientArrival(response);
            response.onClientArrival(getSession());
            request.assignResponseReturnValue(response);
            getPendingRequests().remove(response.getRequestId());
        }
        else if (message instanceof Throwable) {
            // A Throwable that arrives as a message reaches the listeners the same way as in
            // exceptionCaught, but here the session is not closed.
            final Throwable t = (Throwable)message;
            for (final SessionListener sessionListener : getSessionListenerList())
                sessionListener.onSessionException(this, t);
        }
        else
            throw new ShardException("Message of unknown type: " + message.getClass());
    }

    public void sessionIdle(final IoSession session, final IdleStatus status) {
        for (final SessionListener sessionListener : getSessionListenerList())
            sessionListener.onSessionIdle(this, status);
    }

    public void exceptionCaught(final IoSession session, final Throwable cause) {
        for (final SessionListener sessionListener : getSessionListenerList())
            sessionListener.onSessionException(this, cause);
        // close(false) is MINA's non-immediate close, so write requests already queued are flushed
        // before the session closes.
        session.close(false);
    }

    private PendingRequests getPendingRequests() {
        return pendingRequests;
    }

    /**
     * Throws ShardException through PendingRequests.get once the request's Response has been
     * handled, because the request is then no longer in the table.
     */
    public RequestResults findPendingRequestResults(final Long requestId) {
        final Request request = getPendingRequests().get(requestId);
        return request.getRequestResults();
    }

    public List<SessionListener> getSessionListenerList() {
        return sessionListenerList;
    }

    Map<Integer, RequestResults> getPendingRequestResultsMap() {
        return pendingRequestResultsMap;
    }

    private void reportRequest(final Request request) {
        for (final SessionListener sessionListener : getSessionListenerList())
            sessionListener.onSessionRequest(this, request);
    }

    public void reportResponse(final Response response) {
        for (final SessionListener sessionListener : getSessionListenerList()) {
            sessionListener.onSessionResponse(this, response);
        }
    }

    /**
     * The request is already in the pending table before the write, so even a very fast response
     * is matched. The call then blocks in the request until the response arrives.
     */
    public Response sendRequestWithWait(final Request request)
        throws InterruptedException {
        writeRequest(request);
        return request.waitForResponse();
    }

    public void sendRequestWithNoWait(final Request request) {
        writeRequest(request);
    }

    public void sendAsyncMessage(final AsyncMessage message) {
        writeAsyncMessage(getIoSession(), message);
    }

    private void writeRequest(final Request request) {
        writeRequest(getIoSession(), request);
    }

    /**
     * The request is registered before session.write because the response can arrive on an IO
     * thread straight away, and messageReceived needs both the pending entry and the back-link to
     * this handler. Listeners are told only after the write has been queued.
     */
    private void writeRequest(final IoSession session, final Request request) {
        request.setClientHandler(this);
        getPendingRequests().add(request);
        getMessageScoreboard().recordMessageSent(request);
        session.write(request);
        reportRequest(request);
    }

    /**
     * Synchronized on this handler, so the recording and writing of async messages from different
     * threads do not interleave.
     */
    private synchronized void writeAsyncMessage(final IoSession session, final AsyncMessage message) {
        getMessageScoreboard().recordMessageSent(message);
        session.write(message);
    }

}
