/*
 * Client-side endpoint that stamps outgoing requests with its identity and session and puts them
 * on the shared bridge connection's request queue. Requests flagged as posts are sent
 * fire-and-forget on a per-connector single-thread executor, so they leave in submission order and
 * their failures are only logged. Other requests block the caller until the job holds a response
 * or an exception. Requests from the server go through getResponseOnClient, where a failed post is
 * reported back as a ReportExceptionPost. The constructor registers the connector with the bridge
 * connection, and stopConnector shuts the executor down.
 */
package com.talbetor.bridge.client;

import com.google.common.collect.Lists;
import com.talbetor.bridge.common.MessageScoreBoard;
import com.talbetor.bridge.msgs.client.AuthenticateRequest;
import com.talbetor.bridge.msgs.client.AuthenticateResponse;
import com.talbetor.bridge.msgs.client.CloseConnectorPost;
import com.talbetor.bridge.msgs.client.ReportExceptionPost;
import com.talbetor.bridge.msgs.common.HasClientId;
import com.talbetor.bridge.msgs.common.RequestFromClient;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.common.ResponseFromClient;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.msgs.GenericResponse;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.LogLevel;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public abstract class ClientConnector
        implements HasClientId {
    private static final Logger logger = Logger.getLogger(ClientConnector.class);
    /**
     * Shared by all connectors in the process, so each instance draws a distinct
     * clientSideClientId starting at 1.
     */
    private static final AtomicLong counter = new AtomicLong(0);
    private final ConnectorLogger connectorLogger = new ConnectorLogger(this);
    private final MessageScoreBoard messageScoreBoard = new MessageScoreBoard();
    private final List<ClientBridgeConnectionListener> listeners = Lists.newArrayList();
    private final long startTime = System.currentTimeMillis();
    private final long clientSideClientId = counter.incrementAndGet();
    /**
     * Stays "not assigned" until setAuthToken is called; ClientProxyConnector sets it from a
     * successful authentication response.
     */
    private String authToken = "not assigned";
    /**
     * Null until setSessionName is called; while it is null, deriveSessionName falls back to the
     * user session's name.
     */
    private String sessionName = null;
    private final String loginName;
    private final String configName;
    private final boolean dynamicConnector;
    private final String hostName;
    private final ConnectorLogger remoteLogger;
    private final ExecutorService postSubmitExecutor;

    /**
     * A null loginName is replaced by the login of the UserSession singleton's client, so that
     * singleton must exist before any connector is built with a null name.
     */
    protected ClientConnector(final ClientBridgeConnection clientBridgeConnection,
                              final String loginName,
                              final String configName,
                              final boolean isDynamic) {

        // If loginName is null, we presumably have a UserSessionClient
        this.loginName = (loginName == null) ?
                         UserSession.getSingleton().getUserSessionClient().getLoginName() :
                         loginName;
        this.configName = configName;
        this.dynamicConnector = isDynamic;
        this.hostName = Utils.getHostName();
        // Field initializers run before this body, so the remote logger is the same
        // ConnectorLogger instance as connectorLogger.
        this.remoteLogger = getConnectorLogger();
        this.postSubmitExecutor = Utils.newSingleThreadExecutor(getClass(), "PostSubmit");

        // Registration is the last step, so the bridge connection receives a connector whose final
        // fields are all set.
        clientBridgeConnection.addConnector(this);
    }

    /**
     * Returns a new list, so callers can iterate it while addBridgeListener adds to the live one.
     */
    public ArrayList<ClientBridgeConnectionListener> getAllListeners() {
       return Lists.newArrayList(getBridgeListeners());
    }

    private void shutdownExecutors() {
        logger.info("Shutting down executors.");
        // shutdownNow drops posts still waiting in the queue and tries to interrupt the one being
        // delivered.
        getPostSubmitExecutor().shutdownNow();
    }

    private List<ClientBridgeConnectionListener> getBridgeListeners() { return listeners; }

    public boolean isReadyForReconnect() { return true; }

    public abstract String getConnectionDesc();

    public final String getHostName() { return hostName; }

    public final ConnectorLogger getRemoteLogger() { return this.remoteLogger; }

    /**
     * Dynamic connectors report "Dynamic" whatever configName was given.
     */
    public String getConfigName() {
        if (isDynamicConnector())
            return "Dynamic";
        else
            return configName;
    }

    public final ConnectorLogger getConnectorLogger() { return this.connectorLogger; }

    public final long getClientSideClientId() { return clientSideClientId; }

    public final boolean isDynamicConnector() { return dynamicConnector; }

    public String getLoginName() { return loginName; }

    /**
     * A null name is refused with an error and the old value is kept. A different non-null name
     * replaces the old one with only a warning.
     */
    public final void setSessionName(final String sessionName) {
        if (sessionName == null) {
            logger.error(String.format("Attempted to assign a null to session name for [%s]", this));
            return;
        }

        if (this.sessionName != null)
            if (!this.sessionName.equals(sessionName))
                logger.warn(String.format("Re-assigning session name from %s to %s", this.sessionName, sessionName));

        this.sessionName = sessionName;
    }

    public final String getSessionName() { return sessionName; }

    public String getAuthToken() { return authToken; }

    public void setAuthToken(final String authToken) { this.authToken = authToken; }

    public final long getStartTime() { return startTime; }

    public final MessageScoreBoard getMessageScoreBoard() { return messageScoreBoard; }

    public final ExecutorService getPostSubmitExecutor() { return this.postSubmitExecutor; }

    public final String getBridgeVersion() { return "0.9.7"; }

    public final void closeConnector() throws ObjectBridgeException {
        submit(new CloseConnectorPost());
    }

    public final URI getServerUrl() {
        ClientBridgeConnection bridgeConnection = ClientBridgeConnection.getSingleton();
        return bridgeConnection.getUrl();
    }

    // Each subclass will determine if this is null or not
    protected JmxConnectionContext getJmxConnectionContext() { return null; }

    public final void addBridgeListener(final ClientBridgeConnectionListener listener) {
        getBridgeListeners().add(listener);
    }

    public void stopConnector() throws IOException { shutdownExecutors(); }

    public final ResponseFromClient getResponseOnClient(final ClientBridgeConnection connection,
                                                        final RequestFromServer request) {
        // Posts expect no reply. A failure while running one is logged and sent to the server as a
        // ReportExceptionPost tied to this request, and null is returned either way. Other
        // requests return the result of the request's own getResponseOnClient, and their failures
        // go to the caller.
        if (request.isAPost()) {
            try {
                request.executePostOnClient(connection, this, getJmxConnectionContext());
            }
            catch (Throwable t) {
                logger.error(t);
                reportException(request, LogLevel.Error, t);
            }
            return null;
        }
        else {
            return request.getResponseOnClient(connection, this, getJmxConnectionContext());
        }
    }

    /*********************************************************************************
     * Report Exceptions on client
     *********************************************************************************/

    public final void reportException(final RequestFromServer request,
                                      final LogLevel logLevel,
                                      final Throwable exception) {

        final ReportExceptionPost post = new ReportExceptionPost(logLevel, exception);
        // Sent with the failing request as context, so deriveSessionName takes that request's
        // session name when it has one.
        submitNoException(request, post);
    }

    /*********************************************************************************
     * Submit messages to the bridge
     *********************************************************************************/

    public final void submitNoException(final RequestFromServer context,
                                        final RequestFromClient request) {
        // Only ObjectBridgeException is caught and logged; other runtime exceptions still reach
        // the caller.
        try {
            submit(context, request);
        }
        catch (ObjectBridgeException e) {
            logger.error(e);
        }
    }

    /**
     * Every failure leaves as a StatementException, whether it is a thrown error or a response
     * whose isSuccess is false. The catch also wraps the exception thrown for an unsuccessful
     * response.
     */
    public void submitAuthentication(final AuthenticateRequest request) throws StatementException {
        try {
            AuthenticateResponse response = submit(request);
            if (!response.isSuccess())
                throw new StatementException(response.getErrorMsg());
        }
        catch (Throwable e) {
            throw new StatementException(e);
        }
    }

    /**
     * Form with no server request as context, so the session name comes from the connector or from
     * the user session.
     */
    public final <T extends GenericResponse> T submit(final RequestFromClient request)
            throws ObjectBridgeException {
        return submit(null, request);
    }

    public final <T extends GenericResponse> T submit(final RequestFromServer context, final RequestFromClient request)
            throws ObjectBridgeException {

        // Posts return null at once. The executor has one thread, so posts from this connector
        // reach writeRequestWithBlock one at a time and in submission order, and a delivery
        // failure is only logged.
        if (request.isAPost()) {
            getPostSubmitExecutor().submit(new Runnable() {
                public void run() {
                    try {
                        writeRequestWithBlock(context, request);
                    }
                    catch (ObjectBridgeException e) {
                        logger.error(String.format("Unable to deliver [%s] to server [%s]",
                                                   context,
                                                   getSessionName()),
                                     e);
                    }
                }
            });
            return null;
        }

        // Unchecked cast: the caller chooses the result type, and a mismatch surfaces as a
        // ClassCastException where the value is assigned.
        return (T) writeRequestWithBlock(context, request);
    }

    /**
     * Session name precedence is the server request's own name, then this connector's, then the
     * user session's. For example, if the context names "s2" and the connector holds "s1", the
     * result is "s2"; with no context it is "s1".
     */
    private String deriveSessionName(final RequestFromServer context) {
        if (context != null && context.getSessionName() != null)
            return context.getSessionName();
        else if (getSessionName() != null)
            return getSessionName();
        else
            return UserSession.getSingleton().getUserSessionSessionName();
    }

    private GenericResponse writeRequestWithBlock(final RequestFromServer context, final RequestFromClient request)
            throws ObjectBridgeException {

        // Both ids are overwritten on every send, and the server-side id is taken from the user
        // session's session name.
        request.setClientSideClientId(getClientSideClientId());
        request.setServerSideClientId(UserSession.getSingleton().getUserSessionSessionName());

        // Authentication requests carry no session name; ClientProxyConnector learns its session
        // name from the authentication response instead.
        if (!(request instanceof AuthenticateRequest)) {
            final String sessionName = deriveSessionName(context);
            request.setSessionName(sessionName);
        }

        // Only replies to a server request inherit that request's user group id.
        if (context != null)
            request.setUserGroupId(context.getUserGroupId());

        // Add request to queue and wait for response
        final RequestJob job = new RequestJob(this, request);

        try {
            final ClientBridgeConnection bridgeConnection = ClientBridgeConnection.getSingleton();
            final BlockingQueue<RequestJob> requestQueue = bridgeConnection.getRequestQueue();

            // put blocks while the queue is full, and awaitForResponse then blocks until the job
            // is completed with a response or an exception.
            requestQueue.put(job);
            job.awaitForResponse();

            // Throw the exception if it was set
            if (job.getObjectBridgeException() != null)
                throw job.getObjectBridgeException();

            return job.getResponse();
        }
        catch (InterruptedException e) {
            throw new ObjectBridgeException("Interrupted waiting for response to %s", job.getRequest());
        }
    }
}
