/*
 * Receives each decoded object from the acceptor and dispatches it. A ConnectRequest creates a
 * client context and attaches it to the socket session; every later request or async message must
 * find that context both on the session and in the registry map. Listeners are notified, the
 * request is bound to its context, and any response it returns is written back once. Any failure
 * is reported to listeners and the throwable itself is sent to the client. Pending responses are
 * kept by client-context id and request id for later retrieval.
 */
package com.melrotia.dbms.shard.server;

import com.google.common.collect.MapMaker;
import com.melrotia.dbms.shard.client.ClientContext;
import com.melrotia.dbms.shard.common.ShardException;
import com.melrotia.dbms.shard.msgs.AsyncMessage;
import com.melrotia.dbms.shard.msgs.ConnectRequest;
import com.melrotia.dbms.shard.msgs.Request;
import com.melrotia.dbms.shard.msgs.Response;
import com.melrotia.dbms.shard.msgs.ResponseWithResults;
import com.melrotia.util.MessageScoreboard;

import java.util.Map;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class ServerHandler extends IoHandlerAdapter {

    /**
     * Counts every message received and sent, including ones that later fail context lookup.
     */
    private final MessageScoreboard messageScoreboard = new MessageScoreboard();

    /**
     * Guava MapMaker builds concurrent maps, so executor threads can register and look up contexts
     * at the same time.
     */
    private final Map<Long, ClientContext> clientContextMap = new MapMaker().makeMap();

    private final Map<String, ResponseWithResults> pendingResponses = new MapMaker().makeMap();

    private final Server server;

    /**
     * Session attribute name under which the connecting client's context is stored.
     */
    private static final String clientContextKey = "clientContext";

    public static ServerHandler newServerHandler(Server server) {
        return new ServerHandler(server);
    }

    private ServerHandler(Server server) {
        this.server = server;
    }

    public Server getServer() {
        return this.server;
    }

    @Override
    public void sessionCreated(IoSession ioSession) throws Exception {
    }

    @Override
    public void sessionOpened(IoSession ioSession) {
        // After 60 seconds with no reads or writes, MINA calls sessionIdle, which passes the event
        // to the listeners.
        ioSession.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, 60);
    }

    @Override
    public void sessionClosed(IoSession ioSession) {
    }

    private ClientContext getClientContext(IoSession ioSession) {
        final ClientContext clientContext = (ClientContext) ioSession.getAttribute(clientContextKey);
        // Both checks are required: a context removed from the registry makes later messages on
        // that session fail even though the attribute remains.
        if (clientContext == null || findClientContext(clientContext.getClientContextId()) == null)
            throw new ShardException("Unable to find a connected clientContext for the IoSession");
        return clientContext;
    }

    @Override
    public void messageReceived(IoSession ioSession, Object message) {
        try {
            if (message instanceof AsyncMessage) {
                final AsyncMessage asyncMessage = (AsyncMessage) message;
                // Recorded before the context check, so rejected async messages are still counted.
                this.getMessageScoreboard().recordMessageReceived(asyncMessage);
                final ClientContext clientContext = getClientContext(ioSession);
                asyncMessage.onServerArrival(this, clientContext);
            }
            else if (message instanceof Request) {
                final Request request = (Request) message;
                this.getMessageScoreboard().recordMessageReceived(request);
                final ClientContext clientContext;
                if (request instanceof ConnectRequest) {
                    // Only a ConnectRequest creates a context; it is attached here so the
                    // session's following requests can find it.
                    clientContext = ConnectRequest.newClientContext();
                    ioSession.setAttribute(clientContextKey, clientContext);
                }
                else {
                    clientContext = getClientContext(ioSession);
                }

                for (ServerListener serverListener : this.getServer().getServerListenerList())
                    serverListener.onRequestReceived(this, ioSession, request);

                // Binding happens after listeners run and before onServerArrival, which can then
                // reply through the session and context set here.
                request.setServerContext(this, ioSession, clientContext);

                // A null result means the request sends its own replies, for example later through
                // writeResponse.
                final Response response = request.onServerArrival();
                if (response != null)
                    request.sendToClient(response);

            }
            else {
                throw new ShardException("Server received message of unknown type: " + message.getClass());
            }
        }
        catch (Throwable throwable) {
            // Catches everything, including the unknown-type case above, so an error becomes a
            // reply instead of closing the session.
            writeThrowable(ioSession, throwable);
        }
    }

    @Override
    public void sessionIdle(IoSession ioSession, IdleStatus idleStatus) {
        for (ServerListener serverListener : this.getServer().getServerListenerList())
            serverListener.onSessionIdle(this, ioSession, idleStatus);
    }

    @Override
    public void exceptionCaught(IoSession ioSession, Throwable throwable) {

        for (ServerListener serverListener : this.getServer().getServerListenerList())
            serverListener.onServerException(this, ioSession, throwable);

        // Passing false lets queued writes flush before the session closes.
        ioSession.close(false);
    }

    private Map<Long, ClientContext> getClientContextMap() {
        return this.clientContextMap;
    }

    public MessageScoreboard getMessageScoreboard() {
        return this.messageScoreboard;
    }

    public void addClientContext(ClientContext clientContext) {
        this.getClientContextMap().put(clientContext.getClientContextId(), clientContext);
    }

    public void removeClientContext(ClientContext clientContext) {
        this.getClientContextMap().remove(clientContext.getClientContextId());
    }

    public ClientContext findClientContext(long clientContextId) {
        return this.getClientContextMap().get(clientContextId);
    }

    private static String getPendingResponseKey(long clientContextId, long requestId) {
        // Joins both ids, e.g. context 7 and request 42 give "7- 42", so equal request ids from
        // different clients do not collide.
        return String.format("%d- %d", clientContextId, requestId);
    }

    /**
     * Returns the key so the caller can later drop the entry with removePendingResponse.
     */
    public String addPendingResponse(Request request, ResponseWithResults response) {
        final String key = getPendingResponseKey(request.getClientContext().getClientContextId(), request.getRequestId());
        this.pendingResponses.put(key, response);
        return key;
    }

    public ResponseWithResults getPendingResponse(ClientContext clientContext, long requestId) {
        final String key = getPendingResponseKey(clientContext.getClientContextId(), requestId);
        return this.pendingResponses.get(key);
    }

    public void removePendingResponse(String responseKey) {
        this.pendingResponses.remove(responseKey);
    }

    public synchronized void writeResponse(Request request, Response response) {

        // Synchronized with this flag, so each request gets at most one response; later calls
        // return without writing.
        if (request.isResponseSent())
            return;

        this.getMessageScoreboard().recordMessageSent(response);

        request.getIoSession().write(response);

        request.setResponseSent(true);

        for (ServerListener serverListener : this.getServer().getServerListenerList())
            serverListener.onResponseSend(this, request.getIoSession(), response);
    }

    public synchronized void writeAsyncMessage(Request request, AsyncMessage asyncMessage) {
        // Async messages are dropped once the final response is sent, so they can only come before
        // it.
        if (request.isResponseSent())
            return;

        this.getMessageScoreboard().recordMessageSent(asyncMessage);

        for (ServerListener serverListener : this.getServer().getServerListenerList())
            serverListener.onAsyncMessage(this, request.getIoSession(), asyncMessage);

        request.getIoSession().write(asyncMessage);
    }

    private synchronized void writeThrowable(IoSession ioSession, Throwable throwable) {
        for (ServerListener serverListener : this.getServer().getServerListenerList())
            serverListener.onServerException(this, ioSession, throwable);
        // The throwable is written as an object through the codec; unlike exceptionCaught, the
        // session stays open.
        ioSession.write(throwable);
    }

}
