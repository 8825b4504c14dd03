package com.talbetor.bridge.server;

import io.milton.http.http11.auth.ExpiredNonceRemover;
import io.milton.http.http11.auth.Nonce;
import io.milton.http.http11.auth.NonceProvider;
import io.milton.http.http11.auth.SimpleMemoryNonceProvider;
import com.google.common.collect.Maps;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.common.GenericBridgeConnection;
import com.talbetor.bridge.common.MessageScoreBoard;
import com.talbetor.bridge.common.RequestException;
import com.talbetor.bridge.msgs.client.AuthenticateRequest;
import com.talbetor.bridge.msgs.client.AuthenticateResponse;
import com.talbetor.bridge.msgs.common.ExceptionFromServer;
import com.talbetor.bridge.msgs.common.RequestFromClient;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.common.ResponseFromServer;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.jmx.ClientContext;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.MBeanServerNotConnectedException;
import com.talbetor.jmx.SessionListener;
import com.talbetor.mbeans.statistics.TrafficStatisticsData;
import com.talbetor.shellobjects.GenericSession;
import com.talbetor.shellobjects.ServerConnector;
import com.talbetor.shellobjects.ServerLinkAdmin;
import com.talbetor.shellobjects.ServerLinkConnector;
import com.talbetor.shellobjects.UserAdmin;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserGroupAdmin;
import com.talbetor.shellobjects.UserSessionAdmin;
import com.melrotia.abob.common.HandlerListener;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;
import com.melrotia.abob.server.ABOBServer;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.DsjiConfig;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.xmpp.XmppConnection;
import com.melrotia.util.Utils;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.MessageEvent;

/**
 * Process-wide server end of the bridge, reached only through getSingleton(). It owns the
 * listening endpoint, the per-session connector map and the user/group admins, and routes requests
 * both ways between the server and connected clients.
 */
public class ServerBridgeConnection
        extends GenericBridgeConnection<ServerBridgeConnectionListener> {

    static final Logger                   logger                = Logger.getLogger(ClientConnector.class);
    /**
     * Built eagerly during class initialization, so the handler thread pool size comes from
     * TalbeTorConfig the first time this class is touched.
     */
    private static final ServerBridgeConnection singleton               = new ServerBridgeConnection();
    /**
     * Keyed by session name. A second connector with the same name replaces the first, and removal
     * goes by name alone.
     */
    private final Map<String, ServerConnector> connectorContextMap   = Maps.newConcurrentMap();
    /**
     * Cleared in shutDown(). After that, every incoming request closes its channel instead of
     * being processed.
     */
    private final AtomicBoolean           acceptConnections     = new AtomicBoolean(true);
    /**
     * Has a count of one. triggerShutdown() releases it, which lets run() return.
     */
    private final CountDownLatch          runLatch              = new CountDownLatch(1);
    private final UserAdmin               userAdmin             = new UserAdmin();
    private final UserGroupAdmin          userGroupAdmin        = new UserGroupAdmin();
    private XmppConnection                adminXmppConnection   = null;
    private final ExecutorService         postSubmitExecutor;
    private final Map<UUID, Nonce>        nonces;
    private final NonceProvider           nonceProvider;
    private ABOBServer                    abobServer            = null;

    private ServerBridgeConnection() {
        // The pool size set here is for the handler listener executor that runs incoming client
        // requests off the I/O thread.
        super(TalbeTorConfig.getServerHandlerThreadPoolSize());
        // Posts are delivered one at a time on this single thread, so fire-and-forget sends keep
        // their submission order and never block the caller.
        postSubmitExecutor = Utils.newSingleThreadExecutor(this.getClass(), "PostSubmit");
        // The default listeners must be registered before any endpoint is created, because
        // getHandlerListener() takes the listener list given to it.
        this.setupListeners();
        this.nonces = Maps.newConcurrentMap();
        final int DAY = 60 * 60 * 24;
        final int HALF_HOUR = 60 * 30;
        // Nonces live in the shared nonces map and are valid for 30 * 60 = 1800 seconds. The DAY
        // value above is never used.
        // The remover drops expired nonces from the map every ten seconds on a daemon thread.
        final ExpiredNonceRemover expiredNonceRemover = new ExpiredNonceRemover(this.getNonces(), HALF_HOUR);
        expiredNonceRemover.start();
        this.nonceProvider = new SimpleMemoryNonceProvider(HALF_HOUR, expiredNonceRemover, this.getNonces());
    }

    protected void shutdownExecutors() {
        super.shutdownExecutors();
        logger.info("Shutting down executors.");
        // shutdownNow() drops any queued posts that have not been sent yet.
        this.getPostSubmitExecutor().shutdownNow();
    }

    private Map<String, ServerConnector> getConnectorContextMap() {
        return this.connectorContextMap;
    }

    /**
     * Double-checked creation that uses the connector map as its lock. The field is not volatile,
     * so the outer null check only skips the lock and the inner check under the lock stops a
     * second connection.
     */
    public void createAdminXmppConnection() {
        if (this.getAdminXmppConnection() == null) {
            synchronized (this.getConnectorContextMap()) {
                if (this.getAdminXmppConnection() == null) {
                    this.adminXmppConnection =
                            XmppConnection.newConnection(DsjiConfig.getAdminXmppHost(),
                                                         DsjiConfig.getAdminXmppUsername(),
                                                         DsjiConfig.getAdminXmppPassword(),
                                                         DsjiConfig.getAdminXmppResource());
                }
            }
        }
    }

    public XmppConnection getAdminXmppConnection() {
        return this.adminXmppConnection;
    }


    public UserGroupAdmin getUserGroupAdmin() {return this.userGroupAdmin;}

    public UserAdmin getUserAdmin() {return this.userAdmin;}

    public void setPort(final int port) {
        // Must be called before startUp(). Calling it again replaces the endpoint without stopping
        // the old one.
        this.abobServer = new ABOBServer(port, this.getHandlerListener(), TalbeTorConfig.getServerConnectTimeOutMillis());
    }

    public static ServerBridgeConnection getSingleton() {return singleton;}

    public ABOBServer getABOBEndPoint() {return this.abobServer;}

    public Map<UUID, Nonce> getNonces() {return this.nonces;}

    final AtomicBoolean getAcceptConnections() {
        return this.acceptConnections;
    }

    private ExecutorService getPostSubmitExecutor() {
        return this.postSubmitExecutor;
    }

    @Hidden
    public ServerConnector lookupConnector(final String sessionName) {
        return this.getConnectorContextMap().get(sessionName);
    }

    @Hidden
    public ServerConnector addConnector(final ServerConnector connector) {
        return this.getConnectorContextMap().put(connector.getSessionName(), connector);
    }

    @Hidden
    public ServerConnector removeConnector(final ServerConnector connector) {
        return this.getConnectorContextMap().remove(connector.getSessionName());
    }


    @Override
    protected void startUp() throws Exception {
        if (this.getABOBEndPoint() == null)
            throw new StatementException("Need to first call setPort()");

        this.getABOBEndPoint().start();
    }

    public NonceProvider getNonceProvider() {
        return nonceProvider;
    }

    @Override
    protected void shutDown() throws Exception {
        // Turned off first so requests still in flight are refused while link channels close
        // below.
        this.getAcceptConnections().set(false);
        for (final UserGroup userGroup : this.getUserGroupAdmin().getNameMapValues()) {
            final ServerLinkAdmin serverLinkAdmin = userGroup.getGroupSessionContext().getServerLinkAdmin();
            for (final ServerLinkConnector client : serverLinkAdmin.getNameMapValues()) {
                final ClientContext context = client.getClientContext();
                // A link connector that never connected has no client context, so there is nothing
                // to close for it.
                if (context != null)
                    context.getChannel().close();
            }
        }
        if (this.getAdminXmppConnection() != null)
            this.getAdminXmppConnection().disconnect();
        // Throws NullPointerException if setPort() was never called.
        this.getABOBEndPoint().stop();
    }

    private CountDownLatch getRunLatch() {
        return this.runLatch;
    }

    @Override
    protected void triggerShutdown() {
        this.getRunLatch().countDown();
    }

    /**
     * Blocks the calling thread until triggerShutdown(). On interrupt it prints the trace and
     * returns early without restoring the interrupt flag.
     */
    @Hidden
    public void run() {
        try {
            this.getRunLatch().await();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Setup listeners ----------------------------------------------------------

    private void setupListeners() {
        this.addListener(new ServerBridgeConnectionListener() {
            @Override
            public void onConnectionOpened(ChannelHandlerContext ctx, ChannelStateEvent event) {
                logger.info("Connected to " + event.getChannel().getRemoteAddress());
            }

            @Override
            public void onConnectionDisconnect(ChannelHandlerContext ctx, ChannelStateEvent event) {
                // A null remote address means the channel never connected, so there is nothing
                // worth logging.
                if (event.getChannel().getRemoteAddress() != null)
                    logger.info("Disconnected from " + event.getChannel().getRemoteAddress());
            }

            @Override
            public void onConnectionClosed(ChannelHandlerContext ctx, ChannelStateEvent event) {
                if (event.getChannel().getRemoteAddress() != null)
                    logger.info("Closed connection to " + event.getChannel().getRemoteAddress());
            }

            @Override
            public void onAuthenticateSuccess(final ServerConnector connector,
                                              final MessageEvent event,
                                              final AuthenticateRequest request,
                                              final AuthenticateResponse response) {
                final GroupSessionContext sessionContext = connector.getGroupSessionContext();
                final UserSessionAdmin userSessionAdmin = sessionContext.getUserSessionAdmin();
                // Passes the success on to the session listeners of the connector's group with the
                // connector's session, so group-level observers learn about the authentication.
                for (SessionListener<GenericSession> listener : userSessionAdmin.getSessionListeners())
                    listener.onAuthenticateSuccess(connector.getSession(), event);
            }

            @Override
            public void onDisconnect(final GenericSession session, final MessageEvent event) {
                // The session is marked disconnected before the group listeners run, so they
                // already see it as offline.
                session.setConnectStatus(false, null);
                logger.info(String.format("Disconnecting %s %s.",
                                          session.getClass().getSimpleName(),
                                          session.getMBeanNameDesc()));
                final GroupSessionContext sessionContext = session.getGroupSessionContext();
                final UserSessionAdmin userSessionAdmin = sessionContext.getUserSessionAdmin();
                final List<SessionListener<GenericSession>> userSessionListeners = userSessionAdmin.getSessionListeners();
                for (SessionListener<GenericSession> listener : userSessionListeners)
                    listener.onDisconnect(session, event);
            }

            @Override
            public void onRequestReceived(final ServerConnector connector,
                                          final ChannelHandlerContext ctx,
                                          final MessageEvent event,
                                          final RequestFromClient request,
                                          final ResponseFromServer response) {
                final MessageScoreBoard userScoreBoard = connector.getMessageScoreBoard();
                final MessageScoreBoard groupScoreBoard = connector.getUserGroup().getMessageScoreBoard();

                // Each message counts once at three levels: user, group and the whole server.
                // Posts and request/response calls are counted separately.
                if (request.isAPost()) {
                    userScoreBoard.getToServerPostCounter().incrementAndGet();
                    groupScoreBoard.getToServerPostCounter().incrementAndGet();
                    ServerBridgeConnection.this.getMessageScoreBoard().getToServerPostCounter().incrementAndGet();
                }
                else {
                    userScoreBoard.getToServerRequestCounter().incrementAndGet();
                    groupScoreBoard.getToServerRequestCounter().incrementAndGet();
                    ServerBridgeConnection.this.getMessageScoreBoard().getToServerRequestCounter().incrementAndGet();
                }
            }

            @Override
            public void onFailedResponse(ChannelHandlerContext ctx, MessageEvent event, GenericRequest request) {
                logger.warn(String.format("Failed response for %s.", request));
            }
        });
    }

    /*  -------------------------------------------------------------------
     *      Server Requests
     *  ------------------------------------------------------------------- */

    @Hidden
    public <T extends GenericResponse> T submit(final ServerConnector connector,
                                                final RequestFromServer request)
            throws ObjectBridgeException {
        //noinspection unchecked
        return (T) this.submit(connector.getSessionName(), connector, connector.getUserGroup(), request);
    }

    /**
     * A post is queued and returns null right away, and a delivery failure is only logged. Any
     * other request blocks until its response arrives and returns that response.
     */
    @Hidden
    public GenericResponse submit(final String mbeanServerName,
                                  final ServerConnector connector,
                                  final UserGroup userGroup,
                                  final RequestFromServer request)
            throws ObjectBridgeException {

        if (request.isAPost()) {
            this.getPostSubmitExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        writeRequestWithBlock(mbeanServerName, connector, userGroup, request);
                    }
                    catch (ObjectBridgeException e) {
                        logger.error(String.format("Unable to deliver [%s] to MBeanServer [%s] [%s]",
                                                   request, mbeanServerName, e.getBaseMessage()));
                    }
                }
            });
            return null;
        }
        else {
            return writeRequestWithBlock(mbeanServerName, connector, userGroup, request);
        }

    }

    private GenericResponse writeRequestWithBlock(final String mbeanServerName,
                                                  final ServerConnector connector,
                                                  final UserGroup userGroup,
                                                  final RequestFromServer request)
            throws ObjectBridgeException {
        // A missing or disconnected connector is reported as a not-connected error that wraps
        // MBeanServerNotConnectedException. For posts that error only reaches the log.
        if (connector != null && connector.isConnected()) {
            final ClientContext clientContext = connector.getClientContext();

            if (request.isAPost()) {
                connector.getMessageScoreBoard().getToClientPostCounter().incrementAndGet();
                connector.getUserGroup().getMessageScoreBoard().getToClientPostCounter().incrementAndGet();
                this.getMessageScoreBoard().getToClientPostCounter().incrementAndGet();
            }
            else {
                connector.getMessageScoreBoard().getToClientRequestCounter().incrementAndGet();
                connector.getUserGroup().getMessageScoreBoard().getToClientRequestCounter().incrementAndGet();
                this.getMessageScoreBoard().getToClientRequestCounter().incrementAndGet();
            }

            // Stamps routing and session identity onto the request so the client can match it to
            // its own session and connection.
            request.setClientSideClientId(connector.getClientSideClientId());
            request.setSessionName(connector.getSessionName());
            request.setUserGroupId(userGroup.getUserGroupId());
            request.setConnectionSessionId(clientContext.getConnectionSessionId());

            // Overload that sends on the channel and waits for the reply. The statistics below are
            // recorded only after it returns.
            final GenericResponse response = writeRequestWithBlock(clientContext.getChannel(), request);

            // Post statistics take no response. Request statistics record both request and
            // response at the same three levels.
            if (request.isAPost()) {
                connector.getMessageScoreBoard()
                        .getPostStatistics()
                        .process(TrafficStatisticsData.Source.Server, request);
                userGroup.getMessageScoreBoard()
                        .getPostStatistics()
                        .process(TrafficStatisticsData.Source.Server, request);
                this.getMessageScoreBoard()
                        .getPostStatistics()
                        .process(TrafficStatisticsData.Source.Server, request);
            }
            else {
                connector.getMessageScoreBoard()
                        .getRequestStatistics()
                        .process(TrafficStatisticsData.Source.Server, request, response);
                userGroup.getMessageScoreBoard()
                        .getRequestStatistics()
                        .process(TrafficStatisticsData.Source.Server, request, response);
                this.getMessageScoreBoard()
                        .getRequestStatistics()
                        .process(TrafficStatisticsData.Source.Server, request, response);
            }

            return response;
        }
        else {
            final String name = Utils.quote(mbeanServerName);
            final String error = String.format("MBeanServer %s is not connected.", name);
            throw new ObjectBridgeException(new MBeanServerNotConnectedException("MBeanServer " + name), error, error);
        }
    }

    /*  -------------------------------------------------------------------
     *      Other methods
     *  ------------------------------------------------------------------- */

    @Hidden
    public ServerBridgeConnectionListener awaitForServerAuthentication(final UserGroup userGroup,
                                                                       final String clientName)
            throws InterruptedException, StatementException {
        // Throws NullPointerException if the group has no link under clientName.
        final ServerLinkConnector connector = userGroup.getGroupSessionContext()
                .getServerLinkAdmin()
                .getFromNameMap(clientName);
        final CountDownLatch clientWaitLatch = new CountDownLatch(1);
        // A link that is already connected releases the latch at once, so the await below does not
        // wait for a new authentication.
        if (connector.isConnected())
            clientWaitLatch.countDown();
        final ServerBridgeConnectionListener listener = new ServerBridgeConnectionListener() {
            @Override
            public void onAuthenticateSuccess(final ServerConnector connectorContext,
                                              final MessageEvent event,
                                              final AuthenticateRequest request,
                                              final AuthenticateResponse response) {
                // Only the connector named clientName in this group releases the latch once it
                // ends up connected.
                if (connectorContext.isConnected() &&
                        connectorContext.getUserGroup() == userGroup &&
                        clientName.equals(connectorContext.getSessionName()))
                    clientWaitLatch.countDown();
            }
        };
        // The listener stays registered after this returns. It is handed back so the caller can
        // remove it.
        this.addListener(listener);
        // Waits with no timeout until some authentication succeeds.
        clientWaitLatch.await();
        return listener;
    }

    /**
     * Adapter for the endpoint. It checks the type of each client request and hands it to the
     * handler executor, so slow processing does not hold up I/O threads.
     */
    private HandlerListener<ServerBridgeConnectionListener> getHandlerListener() {
        return new HandlerListener<ServerBridgeConnectionListener>(this.getListeners()) {
            public void onRequestReceived(final ChannelHandlerContext ctx,
                                          final MessageEvent event,
                                          final GenericRequest request) {

                if (!(request instanceof RequestFromClient))
                    logger.error("Request not RequestFromClient " + request.getClass().getSimpleName());
                else {
                    final RequestFromClient rfc = (RequestFromClient) request;
                    // The read time is recorded before the request is queued, so the timing
                    // includes the wait in the executor.
                    rfc.getRequestTimingValues().markRequestReadTime();
                    ServerBridgeConnection.this.getHandlerListenerExecutor()
                            .submit(this.getRunnable(ctx, event, rfc));
                }
            }

            private Runnable getRunnable(final ChannelHandlerContext ctx,
                                         final MessageEvent event,
                                         final RequestFromClient request) {
                return new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!ServerBridgeConnection.this.getAcceptConnections().get()) {
                                event.getChannel().close();
                                return;
                            }

                            // A RequestException comes back as a failure response rather than
                            // being thrown. Any other error goes to the catch block.
                            final ResponseFromServer response = this.getResponseOnServer(request, event);

                            // Posts expect no reply, so only request/response calls write a
                            // response back.
                            if (!request.isAPost())
                                ServerBridgeConnection.this.getABOBEndPoint().writeResponse(event, request, response);

                            final ServerConnector connector = request.getConnector();

                            // No connector means the request could not be tied to a session.
                            // Listeners are told the response failed, but any response was already
                            // written above.
                            if (connector == null) {
                                for (ServerBridgeConnectionListener listener : getEndPointListeners())
                                    listener.onFailedResponse(ctx, event, request);
                            }
                            else {
                                for (ServerBridgeConnectionListener listener : getEndPointListeners())
                                    listener.onRequestReceived(connector, ctx, event, request, response);

                                // Only a successful authentication of a session connector sets up
                                // disconnect tracking and tells listeners about the success.
                                if (response != null &&
                                        connector instanceof GenericSession &&
                                        request instanceof AuthenticateRequest &&
                                        response instanceof AuthenticateResponse) {
                                    final AuthenticateResponse authResponse = (AuthenticateResponse) response;
                                    final GenericSession session = (GenericSession) connector;

                                    if (authResponse.isSuccess()) {
                                        // Notify listeners of the disconnect once the channel closes
                                        ChannelFuture future = ctx.getChannel().getCloseFuture();
                                        // Registered before the success callbacks fire, so a
                                        // channel that closes during them still reports
                                        // onDisconnect.
                                        future.addListener(new ChannelFutureListener() {
                                            public void operationComplete(final ChannelFuture future) {
                                                final List<ServerBridgeConnectionListener> listeners = getEndPointListeners();
                                                    for (final ServerBridgeConnectionListener listener : listeners)
                                                        listener.onDisconnect(session, event);
                                            }
                                        });
                                        for (final ServerBridgeConnectionListener listener : getEndPointListeners())
                                            listener.onAuthenticateSuccess(session,
                                                                           event,
                                                                           (AuthenticateRequest) request,
                                                                           authResponse);
                                    }
                                }
                            }

                        }
                        catch (Throwable e) {
                            logger.error(e);
                            e.printStackTrace();
                            // The client of a non-post request is waiting, so it gets a failure
                            // response. A failed post is only logged.
                            if (!request.isAPost()) {
                                final ResponseFromServer response = this.getFailureResponse(request, e);
                                ServerBridgeConnection.this.getABOBEndPoint().writeResponse(event, request, response);
                            }
                        }

                    }

                    private ResponseFromServer getFailureResponse(final RequestFromClient request,
                                                                  final Throwable e) {
                        // An authentication failure is answered in the authentication reply's own
                        // shape, with the error message. Every other request gets an
                        // ExceptionFromServer that carries the throwable.
                        if (request instanceof AuthenticateRequest) {
                            final AuthenticateRequest authRequest = (AuthenticateRequest) request;
                            return authRequest.getFailedAuthentication(authRequest.getClientSideClientId(),
                                                                       request.getSessionName(),
                                                                       e.getMessage());
                        }
                        else {
                            logger.error(e);
                            return new ExceptionFromServer(request.getRequestId(),
                                                           request.getConnectionSessionId(),
                                                           request.getClientSideClientId(),
                                                           e);
                        }
                    }

                    private ResponseFromServer getResponseOnServer(final RequestFromClient request,
                                                                   final MessageEvent event) {
                        try {
                            // The connector is looked up first and the connection session id is
                            // then checked against it. Either step can throw RequestException,
                            // which is turned into a failure response.
                            final ServerConnector connector = request.lookupConnector();
                            request.verifyMatchingConnectionSessionId();
                            return request.internalGetResponseOnServer(connector, event);
                        }
                        catch (RequestException e) {
                            logger.info(e.getMessage());
                            return this.getFailureResponse(request, new ObjectBridgeException(e.getMessage()));
                        }
                    }

                };
            }
        };
    }
}
