/*
 * Keeps one client connection to a bridge server alive, authenticates it, and routes traffic
 * between the server and registered client connectors. run() reconnects through the ABOB client
 * until stayConnected is cleared, while startUp() loops: wait on connectionIsMadeLatch,
 * authenticate the user session client, then drain requestQueue into a pool that writes each
 * request and blocks for the reply. On disconnect the connection listener resets the latch, flags
 * reauthentication, wakes the queue reader with an empty job and closes the connectors. Server
 * traffic is fanned out to connector listeners on one single-threaded executor, so callbacks keep
 * arrival order.
 */
package com.talbetor.bridge.client;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Service;
import com.talbetor.bridge.common.AuthenticationFailure;
import com.talbetor.bridge.common.GenericBridgeConnection;
import com.talbetor.bridge.msgs.client.AuthenticateRequest;
import com.talbetor.bridge.msgs.client.AuthenticateResponse;
import com.talbetor.bridge.msgs.common.ExceptionFromClient;
import com.talbetor.bridge.msgs.common.ExceptionFromServer;
import com.talbetor.bridge.msgs.common.HasClientId;
import com.talbetor.bridge.msgs.common.RequestFromClient;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.common.ResponseFromClient;
import com.talbetor.bridge.msgs.common.ResponseFromServer;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.mbeans.statistics.TrafficStatisticsData;
import com.melrotia.abob.client.ABOBClient;
import com.melrotia.abob.common.ABOBEndPoint;
import com.melrotia.abob.common.HandlerListener;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.abob.msgs.GenericResponse;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.ArrayBlockingQueues;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.MessageEvent;

public class ClientBridgeConnection
        extends GenericBridgeConnection<ClientBridgeConnectionListener> {

    private static final Logger logger = Logger.getLogger(ClientBridgeConnection.class);

    /**
     * Set once by newConnection(); the static lookups such as getLocalJmxMBeanServer() read it
     * back through getSingleton().
     */
    private static ClientBridgeConnection singleton = null;

    /**
     * Connectors keyed by their client-side client id, which is the id carried by every
     * HasClientId message; a concurrent map because listener threads, the close executor and
     * callers all read or change it.
     */
    private final Map<Long, ClientConnector> connectorMap = Maps.newConcurrentMap();
    /**
     * Capacity is one, so at most one job waits between a producer and the reader thread; offer()
     * on a full queue returns false instead of blocking, which the disconnect path relies on.
     */
    private final BlockingQueue<RequestJob> requestQueue = ArrayBlockingQueues.newArrayBlockingQueue(1);
    /**
     * Cleared by triggerShutdown() or a rejected authentication; run() checks it once per loop, so
     * the connect loop ends after the current attempt and sleep. The object also serves as the
     * lock for resetConnectionIsMadeLatch().
     */
    private final AtomicBoolean stayConnected = new AtomicBoolean(true);
    /**
     * True only while run() has actually started a connect attempt this round; useRapidReconnect()
     * uses it to pick the short delay when connectors were still shutting down.
     */
    private final AtomicBoolean attemptedConnect = new AtomicBoolean(false);
    /**
     * Starts true so the queue reader never runs before the first authentication;
     * authenticateClient() clears it and a disconnect sets it again, which ends the reader loop.
     */
    private final AtomicBoolean needToReAuthenticate = new AtomicBoolean(true);
    /**
     * Tracks only user-session authentication; writeRequestWithBlock() logs an error, but still
     * sends, when a non-authentication request goes out while this is false.
     */
    private final AtomicBoolean authenticated = new AtomicBoolean(false);
    /**
     * Five threads so several connectors can be closed in parallel after a disconnect without
     * holding up the listener thread.
     */
    private final ExecutorService closeExecutor = Utils.newFixedThreadPool(5, "CloseConnection");
    /**
     * Counted down by onConnectionOpened() to release authenticateAndProcessRequests(); replaced
     * with a fresh latch on disconnect, so the next round waits for the next connection.
     */
    private CountDownLatch connectionIsMadeLatch = new CountDownLatch(1);
    /**
     * Comes from the last successful AuthenticateResponse and is stamped on every outgoing
     * request.
     */
    private String connectionSessionId = null;
    /**
     * -1 until the first successful authentication; with that value now minus -1 is far above
     * 60000 ms, so useRapidReconnect() does not treat it as a recent connect.
     */
    private long lastConnectTime = -1;

    private final URI url;
    private final UserSessionClientSource userSessionClientSource;
    private final ABOBClient abobClient;
    private final ExecutorService singleThreadedProcessRequestsExecutor;
    private final ExecutorService singleThreadedListenerExecutor;
    private final ExecutorService singleThreadedRequestQueueReaderExecutor;
    private final ExecutorService requestExecExecutor;


    /**
     * Allows exactly one instance per JVM; a second call throws InternalError instead of replacing
     * the existing connection.
     */
    public static ClientBridgeConnection newConnection(UserSessionClientSource sessionClientSource, URI serverUrl) {
        if (getSingleton() != null)
            throw new InternalError("ClientBridgeConnection Singleton already assigned.");
        singleton = new ClientBridgeConnection(sessionClientSource, serverUrl);
        return getSingleton();
    }

    public static ClientBridgeConnection getSingleton() {
        return singleton;
    }

    /**
     * Private so that newConnection() is the only way to build the singleton.
     */
    private ClientBridgeConnection(UserSessionClientSource userSessionClientSource, URI url) {
        super(TalbeTorConfig.getClientHandlerThreadPoolSize());

        this.url = url;
        this.userSessionClientSource = userSessionClientSource;
        // The ABOB client gets the handler listener from getHandlerListener(), so all inbound
        // messages from the server enter this class through that object.
        this.abobClient =
                new ABOBClient(this.url, this.getHandlerListener(), TalbeTorConfig.getClientConnectTimeOutMillis());

        // Runs the endless authenticate-then-process loop submitted by startUp().
        this.singleThreadedProcessRequestsExecutor =
                Utils.newSingleThreadExecutor(this.getClass(), "CBC ProcessRequests");
        // Single thread so that every listener callback dispatched by this class runs one at a
        // time and in submission order.
        this.singleThreadedListenerExecutor =
                Utils.newSingleThreadExecutor(this.getClass(), "CBC Listener");
        // Runs the loop that takes jobs from requestQueue; kept on its own thread so the
        // process-requests thread can block on that loop's Future.
        this.singleThreadedRequestQueueReaderExecutor =
                Utils.newSingleThreadExecutor(this.getClass(), "CBC RequestQueueReader");
        // Sized from configuration; each request job runs here because writeRequestWithBlock()
        // blocks until the server replies.
        this.requestExecExecutor =
                Utils.newFixedThreadPool(TalbeTorConfig.getRequestExecThreadPoolSize(), this.getClass(),
                                         "CBC RequestExec");

        // Must run after every executor is assigned, because the listener callbacks submit work to
        // those executors.
        this.setupListeners();
    }

    @Override
    protected void shutdownExecutors() {
        // shutdownNow() interrupts running tasks, which ends the interrupt-checking loop in
        // startUp() and unblocks any reader waiting in take().
        super.shutdownExecutors();
        logger.info("Shutting down executors.");
        this.getCloseExecutor().shutdownNow();
        this.getSingleThreadedProcessRequestsExecutor().shutdownNow();
        this.getSingleThreadedListenerExecutor().shutdownNow();
        this.getSingleThreadedRequestQueueReaderExecutor().shutdownNow();
        this.getRequestExecExecutor().shutdownNow();
    }

    private ExecutorService getCloseExecutor() {
        return this.closeExecutor;
    }

    private ExecutorService getSingleThreadedListenerExecutor() {
        return this.singleThreadedListenerExecutor;
    }

    private ExecutorService getSingleThreadedProcessRequestsExecutor() {
        return this.singleThreadedProcessRequestsExecutor;
    }

    private ExecutorService getSingleThreadedRequestQueueReaderExecutor() {
        return this.singleThreadedRequestQueueReaderExecutor;
    }

    private ExecutorService getRequestExecExecutor() {
        return this.requestExecExecutor;
    }

    public long getLastConnectTime() {
        return this.lastConnectTime;
    }

    public AtomicBoolean getStayConnected() {
        return this.stayConnected;
    }

    @Override
    public ABOBClient getABOBEndPoint() {
        return this.abobClient;
    }

    public String getConnectionSessionId() {
        return this.connectionSessionId;
    }

    private void setConnectionSessionId(String connectionSessionId) {
        this.connectionSessionId = connectionSessionId;
    }

    public BlockingQueue<RequestJob> getRequestQueue() {
        return this.requestQueue;
    }

    public UserSessionClient getUserSessionClient() {
        return this.userSessionClientSource.getUserSessionClient();
    }

    private AtomicBoolean needsToReAuthenticate() {
        return this.needToReAuthenticate;
    }

    public URI getUrl() {
        return this.url;
    }

    private Map<Long, ClientConnector> getConnectorMap() {
        return this.connectorMap;
    }

    public boolean isAuthenticated() {
        return this.authenticated.get();
    }

    public AtomicBoolean attemptedConnect() {
        return this.attemptedConnect;
    }

    private void setAuthenticated(boolean authenticated) {
        this.authenticated.set(authenticated);
    }

    /**
     * Stops only the authenticate-and-process loop; the other executors stay up until
     * shutdownExecutors() runs.
     */
    protected void shutDown() {
        this.getSingleThreadedProcessRequestsExecutor().shutdownNow();
    }

    private CountDownLatch getConnectionIsMadeLatch() {
        return this.connectionIsMadeLatch;
    }

    /**
     * Replaces the latch only after it has fired, so threads already waiting on an unfired latch
     * keep waiting on the same object; locking on the stayConnected object keeps two concurrent
     * resets from both swapping it.
     */
    private void resetConnectionIsMadeLatch() {
        synchronized (this.getStayConnected()) {
            if (this.getConnectionIsMadeLatch().getCount() == 0)
                this.connectionIsMadeLatch = new CountDownLatch(1);
        }
    }

    /**
     * Returns false at the first connector still shutting down, which makes run() skip this
     * connect round; an empty map counts as ready.
     */
    private boolean connectorsReadyForConnection() {
        for (ClientConnector connector : this.getConnectorMap().values()) {
            if (!connector.isReadyForReconnect()) {
                logger.info(String.format("Waiting for [%s] to shutdown before reconnecting", connector));
                return false;
            }
        }
        return true;
    }

    /**
     * Disconnects first, then clears stayConnected so run() leaves its loop after its next sleep
     * instead of reconnecting, then stops all executors.
     */
    protected void triggerShutdown() {
        this.getABOBEndPoint().disconnect();
        this.getStayConnected().set(false);
        this.shutdownExecutors();
    }

    /**
     * Delegates to the inherited start(), whose startUp() begins the authentication loop; the
     * returned future reports the service state.
     */
    public ListenableFuture<Service.State> connect() {
        return this.start();
    }

    public ListenableFuture<Service.State> disconnect() {
        return this.stop();
    }

    /**
     * Reconnect loop: connect() opens the channel and awaitDisconnect() blocks until it drops, so
     * each pass of the loop is one connection lifetime followed by a delay.
     */
    public void run() {
        while (this.getStayConnected().get()) {

            // This loop also runs if there is no connection to start
            // one that will happen when the connection is established.
            this.attemptedConnect().set(false);

            if (connectorsReadyForConnection()) {
                this.attemptedConnect().set(true);
                try {
                    this.getABOBEndPoint().connect();
                    this.getABOBEndPoint().awaitDisconnect();
                }
                catch (ObjectBridgeException e) {
                    // A failed connect is only logged; the loop sleeps and tries again while
                    // stayConnected is still true.
                    logger.info(String.format("Failed connecting to %s [%s]",
                                              this.getABOBEndPoint().getServerUrl(), e.getBaseMessage()));
                }
            }

            // Sleep before attempting a reconnection
            int delaySecs = this.useRapidReconnect() ? 2 : TalbeTorConfig.getClientConnectDelaySecs();
            // For example, when connectors were not ready the wait is 2 seconds; after a
            // connection that authenticated 10 minutes ago and then dropped, the configured delay
            // applies.
            Utils.secondsOfSleep(delaySecs);
        }
    }

    /**
     * Rapid means 2 seconds: either no connect was attempted this round, or the last successful
     * authentication was less than 60000 ms ago.
     */
    private boolean useRapidReconnect() {
        return
                !this.attemptedConnect().get()
                || ((System.currentTimeMillis() - this.getLastConnectTime()) < 60000);
    }

    /**
     * The loop exits only when the thread is interrupted, which shutdownExecutors() or shutDown()
     * cause via shutdownNow().
     */
    protected void startUp() {
        this.getSingleThreadedProcessRequestsExecutor().submit(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted())
                    authenticateAndProcessRequests();
            }
        });
    }

    /**
     * One round per connection: wait for the connection, authenticate, process requests until a
     * disconnect flags reauthentication, then return so the caller loops for the next connection.
     */
    private void authenticateAndProcessRequests() {
        try {
            this.getConnectionIsMadeLatch().await();
            // Check for successful authenticaion has to be made
            // on return from this method
            this.authenticateClient();

            // Hand off request processing to another thread so the thread
            // for this method call can wait for onAuthenticateFailure to
            // be called if it occurs without blocking further processing
            final Future future =
                    getSingleThreadedRequestQueueReaderExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            // In the middle of this while loop request processing will stop when the connection dies.
                            // This will allow that thread to get reassigned rather than being blocked in take() when the connection is lost
                            while (!needsToReAuthenticate().get()) {
                                try {
                                    final RequestJob requestJob = getRequestQueue().take();
                                    processRequestJob(requestJob);
                                }
                                catch (InterruptedException e) {
                                    logger.error(e);
                                }
                            }
                        }
                    });

            // Blocks until the reader loop ends, that is until a disconnect sets
            // needToReAuthenticate and the empty job wakes take().
            future.get();

            logger.info(String.format("%s required reauthentication.", this));
        }
        catch (AuthenticationFailure e) {
            logger.error(e);
            Utils.secondsOfSleep(5); // To prevent tight lock
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag so the while loop in startUp() sees it and ends.
            Thread.currentThread().interrupt();
        }
        catch (Throwable e) {
            logger.error(e);
        }
    }

    // Execute requests when they are pushed to the client's outgoing request queue
    private void processRequestJob(final RequestJob requestJob) {
        // The empty job offered on disconnect has a null request, so it only wakes the reader and
        // is dropped here.
        final RequestFromClient request = requestJob.getRequest();
        if (request != null) {
            getRequestExecExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        ClientConnector connector = requestJob.getConnector();
                        GenericResponse response = writeRequestWithBlock(connector, request);
                        // The response or exception is stored on the job so that whoever queued it
                        // can pick up the result; the reader thread is already back in take() by
                        // then.
                        requestJob.setResponse(response);
                    }
                    catch (ObjectBridgeException e) {
                        requestJob.setObjectBridgeException(e);
                    }
                }
            });
        }
    }

    /**
     * Keyed by client-side client id, so adding a connector with an id already present replaces
     * the earlier one.
     */
    public void addConnector(ClientConnector connector) {
        String configName = connector.getSessionName();
        if (!Strings.isNullOrEmpty(configName))
            logger.info(String.format("Added client %s to connector map", Utils.quote(configName)));
        getConnectorMap().put(connector.getClientSideClientId(), connector);
    }

    /**
     * The user session client is skipped because it carries the authentication for the whole
     * connection and stays registered across reconnects.
     */
    public void closeConnector(ClientConnector connector) {
        if (connector instanceof UserSessionClient) {
            // Attempting to close session client
            return;
        }
        // The close post goes out before stopConnector shuts down the executor that sends it
        try {
            connector.closeConnector();
        }
        catch (ObjectBridgeException e) {
            // A failed close post is logged and does not stop the connector from being stopped and
            // removed.
            logger.error("During closeConnector(): " + e.getMessage(), e);
        }

        try {
            logger.info(String.format("Started shutdown of %s", Utils.quote(connector.getSessionName())));
            connector.stopConnector();
            logger.info(String.format("Completed shutdown of %s", Utils.quote(connector.getSessionName())));

        }
        catch (IOException e) {
            logger.error(e);
        }

        logger.info(String.format("Removing connector %s", Utils.quote(connector.getSessionName())));
        // Removal happens even when closing or stopping failed, so a broken connector cannot block
        // connectorsReadyForConnection() forever through this map.
        getConnectorMap().remove(connector.getClientSideClientId());
    }

    /**
     * Only the case-insensitive name service:platform is accepted and yields the singleton's
     * platform MBean server; any other value raises a StatementException carrying the url.
     */
    public MBeanServer getLocalJmxMBeanServer(String url) throws StatementException {
        if (url.equalsIgnoreCase("service:platform"))
            return getSingleton().getPlatform();
        else
            throw new StatementException("Invalid local JMX service url: %s", url);
    }

    /**
     * Returns null, after logging the client id, when no connector is registered; every caller
     * checks for null before using the result.
     */
    private <T> T lookupConnector(final HasClientId hasClientId) {
        long clientId = hasClientId.getClientSideClientId();
        ClientConnector connector = getConnectorMap().get(clientId);

        if (connector == null)
            logger.error(String.format("Unable to find client %d for [%s]", clientId, hasClientId));

        return (T) connector;
    }

    /**
     * Sends the user session's authentication request through the normal blocking write path and
     * waits for the reply before any queued request is processed.
     */
    private AuthenticateResponse authenticateClient() throws ObjectBridgeException, AuthenticationFailure {

        final AuthenticateRequest authRequest = this.getUserSessionClient().getAuthenticationRequest();
        final AuthenticateResponse response = (AuthenticateResponse) this.writeRequestWithBlock(this.getUserSessionClient(), authRequest);

        //   If authentication is unsuccesful change state
        if (!response.isSuccess()) {
            // A rejected login stops reconnecting altogether, so repeated bad credentials do not
            // loop against the server.
            getStayConnected().set(false);
            throw new AuthenticationFailure(response.getErrorMsg());
        }

        this.lastConnectTime = System.currentTimeMillis();
        this.setConnectionSessionId(response.getConnectionSessionId());
        // Clearing this last lets the queue reader started afterwards run; the session id is
        // already set, so every request it sends carries it.
        this.needsToReAuthenticate().set(false);

        return response;
    }

    private Collection<ClientConnector> getConnectors() {
        return this.getConnectorMap().values();
    }

    private void setupListeners() {
        // This listener is registered on the connection itself; each callback does connection-wide
        // work and then re-dispatches the event to every connector's own listeners on the listener
        // thread.
        this.addListener(new ClientBridgeConnectionListener(this.getClass().getSimpleName()) {

            @Override
            public void onConnectionOpened(final ChannelHandlerContext ctx, final ChannelStateEvent event) {
                logger.info(String.format("Connection opened: %s", getABOBEndPoint().getServerUrl()));
                // Releases authenticateAndProcessRequests() to authenticate on the new connection.
                getConnectionIsMadeLatch().countDown();

                for (ClientConnector connector : getConnectors()) {
                    for (final ClientBridgeConnectionListener listener : connector.getAllListeners())
                        getSingleThreadedListenerExecutor().submit(new Runnable() {
                            @Override
                            public void run() {
                                listener.onConnectionOpened(ctx, event);
                            }
                        });
                }
            }

            @Override
            public void onConnectionDisconnect(final ChannelHandlerContext ctx, final ChannelStateEvent event) {
                if (event.getChannel().getRemoteAddress() != null)
                    logger.info("Connection disconnected " + event.getChannel().getRemoteAddress());

                // Resets Countdown latch
                resetConnectionIsMadeLatch();

                // Authentication state is dropped before the wake-up job is offered so that the
                // reader loop, once take() returns, sees needToReAuthenticate set and exits
                // instead of taking again.
                setAuthenticated(false);
                needsToReAuthenticate().set(true);

                // Sentinel job with no connector and no request; if the single slot is already
                // full, offer() returns false and the job waiting there wakes the reader instead.
                getRequestQueue().offer(new RequestJob(null, null));

                for (final ClientConnector connector : getConnectors()) {

                    for (final ClientBridgeConnectionListener listener : connector.getAllListeners()) {
                        getSingleThreadedListenerExecutor().submit(new Runnable() {
                            @Override
                            public void run() {
                                listener.onConnectionDisconnect(ctx, event);
                            }
                        });
                    }
                }

                // Closing runs on the close executor so slow connector shutdowns do not hold up
                // the listener thread; run() waits for them through connectorsReadyForConnection()
                // before reconnecting.
                for (final ClientConnector connector : getConnectors()) {
                    getCloseExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            closeConnector(connector);
                        }
                    });
                }
            }

            @Override
            public void onConnectionClosed(final ChannelHandlerContext ctx, final ChannelStateEvent event) {
                if (event.getChannel().getRemoteAddress() != null)
                    logger.info("Closed connection " + event.getChannel().getRemoteAddress());

                for (final ClientConnector connector : getConnectors()) {
                    for (final ClientBridgeConnectionListener listener : connector.getAllListeners()) {
                        getSingleThreadedListenerExecutor().submit(new Runnable() {
                            @Override
                            public void run() {
                                listener.onConnectionClosed(ctx, event);
                            }
                        });
                    }
                }
            }

            @Override
            public void onAuthenticateSuccess(final ChannelHandlerContext ctx,
                                              final MessageEvent event,
                                              final AuthenticateResponse authResponse) {
                // Only a response for the user session changes the connection-wide authenticated
                // flag; other connector authentications just notify that connector's listeners.
                if (authResponse.isUserSessionAuthentication())
                    setAuthenticated(true);

                final ClientConnector connector = lookupConnector(authResponse);
                final String sessionName = authResponse.getSessionName();
                if (connector == null) {
                    logger.info(String.format("Authentication succeeded for missing client name %s",
                                              sessionName));
                }
                else {
                    logger.info(String.format("Authentication succeeded for %s (%s)",
                                              getUserSessionClient().getLoginName(), sessionName));
                    for (final ClientBridgeConnectionListener listener : connector.getAllListeners()) {
                        // isResponseApplicable() lets each listener skip authentication replies
                        // that belong to someone else.
                        if (listener.isResponseApplicable(authResponse)) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    listener.onAuthenticateSuccess(ctx, event, authResponse);
                                }
                            };
                            getSingleThreadedListenerExecutor().submit(runnable);
                        }
                    }
                }
            }

            @Override
            public void onAuthenticateFailure(final ChannelHandlerContext ctx,
                                              final MessageEvent event,
                                              final AuthenticateResponse authResponse) {
                if (authResponse.isUserSessionAuthentication())
                    setAuthenticated(false);

                logger.warn(String.format("Authentication failed [%s]", authResponse.getErrorMsg()));

                final ClientConnector connector = lookupConnector(authResponse);
                if (connector != null)
                    for (final ClientBridgeConnectionListener listener : connector.getAllListeners()) {
                        if (listener.isResponseApplicable(authResponse)) {
                            getSingleThreadedListenerExecutor().submit(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onAuthenticateFailure(ctx, event, authResponse);
                                }
                            });
                        }
                    }
            }

            @Override
            public void onResponseReceived(final ChannelHandlerContext ctx,
                                           final MessageEvent event,
                                           final ResponseFromServer response) {
                final ClientConnector connector = lookupConnector(response);
                if (connector != null)
                    for (final ClientBridgeConnectionListener listener : connector.getAllListeners())
                        getSingleThreadedListenerExecutor().submit(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponseReceived(ctx, event, response);
                            }
                        });
            }

            @Override
            public void onExceptionReceived(final ChannelHandlerContext ctx,
                                            final MessageEvent event,
                                            final ExceptionFromServer response) {
                logger.error(String.format("Exception received from server [%s]", response.getException().getMessage()));

                final ClientConnector connector = lookupConnector(response);
                if (connector != null)
                    for (final ClientBridgeConnectionListener listener : connector.getAllListeners())
                        getSingleThreadedListenerExecutor().submit(new Runnable() {
                            @Override
                            public void run() {
                                listener.onExceptionReceived(ctx, event, response);
                            }
                        });
            }

            @Override
            public void onRequestReceived(final ChannelHandlerContext ctx,
                                          final MessageEvent event,
                                          final ClientConnector connector,
                                          final RequestFromServer request,
                                          final ResponseFromClient response) {
                // If this is a post then the response is not being sent back.
                if (request.isAPost()) {
                    // A post gets no reply, so it is counted apart from requests, on both the
                    // connector's scoreboard and the connection's overall one.
                    connector.getMessageScoreBoard().getToClientPostCounter().incrementAndGet();
                    getMessageScoreBoard().getToClientPostCounter().incrementAndGet();
                }
                else {
                    connector.getMessageScoreBoard().getToClientRequestCounter().incrementAndGet();
                    getMessageScoreBoard().getToClientRequestCounter().incrementAndGet();
                }

                for (final ClientBridgeConnectionListener listener : connector.getAllListeners())
                    getSingleThreadedListenerExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestReceived(ctx, event, connector, request, response);
                        }
                    });
            }
        });
    }

    /**
     * Counts the request, stamps the current connection session id, writes it on the ABOB client's
     * channel through the channel-based overload, then records traffic statistics; posts are
     * recorded without a response, requests with the reply.
     */
    private <T extends GenericResponse> T writeRequestWithBlock(final ClientConnector connector,
                                                                final RequestFromClient request)
            throws ObjectBridgeException {

        // Sending while unauthenticated is only logged, not refused, so that the authentication
        // request itself and any stray request can still go out.
        if (!this.isAuthenticated() && !(request instanceof AuthenticateRequest))
            logger.error(String.format("Sending request [%s] when not authenticated.", request));

        // If this is a post the response is not being sent back
        if (request.isAPost()) {
            connector.getMessageScoreBoard().getToServerPostCounter().incrementAndGet();
            getMessageScoreBoard().getToServerPostCounter().incrementAndGet();
        }
        else {
            connector.getMessageScoreBoard().getToServerRequestCounter().incrementAndGet();
            getMessageScoreBoard().getToServerRequestCounter().incrementAndGet();
        }

        request.setConnectionSessionId(this.getConnectionSessionId());

        Channel channel = this.getABOBEndPoint().getChannelFuture().getChannel();

        final GenericResponse response = writeRequestWithBlock(channel, request);
        if (request.isAPost()) {
            connector
                    .getMessageScoreBoard()
                    .getPostStatistics()
                    .process(TrafficStatisticsData.Source.Client, request);
            getMessageScoreBoard()
                    .getPostStatistics()
                    .process(TrafficStatisticsData.Source.Client, request);

        }
        else {
            connector
                    .getMessageScoreBoard()
                    .getRequestStatistics()
                    .process(TrafficStatisticsData.Source.Client, request, response);
            getMessageScoreBoard()
                    .getRequestStatistics()
                    .process(TrafficStatisticsData.Source.Client, request, response);
        }

        // Unchecked cast: the caller's expected response type is not checked here, so a mismatch
        // shows up as a ClassCastException at the call site.
        return (T) response;
    }

    /**
     * Built in the constructor and handed to the ABOB client; it receives every inbound request
     * and response and turns them into listener callbacks.
     */
    private HandlerListener<ClientBridgeConnectionListener> getHandlerListener() {

        return new HandlerListener<ClientBridgeConnectionListener>(this.getListeners()) {

            @Override
            public void onRequestReceived(final ChannelHandlerContext ctx,
                                          final MessageEvent event,
                                          final GenericRequest request) {
                // Only RequestFromServer messages are handled; anything else is logged and dropped
                // with no reply.
                if (!(request instanceof RequestFromServer))
                    logger.error(String.format("Request not RequestFromServer %s", request.getClass().getSimpleName()));

                else {
                    final RequestFromServer rfs = (RequestFromServer) request;
                    // The read time is marked before queuing, so the timing values include the
                    // wait on the handler executor.
                    rfs.getRequestTimingValues().markRequestReadTime();
                    getHandlerListenerExecutor()
                            .submit(getRunnable(ctx, event, rfs));
                }
            }

            private Runnable getRunnable(final ChannelHandlerContext ctx,
                                         final MessageEvent event,
                                         final RequestFromServer request) {
                return new Runnable() {
                    public void run() {
                        try {
                            // When no connector is registered for the request's client id, nothing
                            // is computed, written or notified.
                            final ClientConnector connector = lookupConnector(request);

                            if (connector != null) {
                                final ResponseFromClient response = connector.getResponseOnClient(ClientBridgeConnection.this, request);

                                // If this is a post then the response is not being sent back.
                                if (!request.isAPost())
                                    getABOBEndPoint().writeResponse(event, request, response);

                                // Listeners are called directly on this worker thread, after the
                                // response is written, so a slow listener does not delay the reply
                                // to the server.
                                for (final ClientBridgeConnectionListener listener : getEndPointListeners())
                                    listener.onRequestReceived(ctx, event, connector, request, response);
                            }
                        }
                        catch (Throwable e) {
                            logger.error(e);
                            // A non-post still gets a reply on failure, an ExceptionFromClient
                            // carrying the error, so the server is not left waiting; a failed post
                            // is only logged.
                            if (!request.isAPost()) {
                                final ResponseFromClient response = this.getFailureResponse(request, e);
                                getABOBEndPoint().writeResponse(event, request, response);
                            }
                        }
                    }

                    private ResponseFromClient getFailureResponse(RequestFromServer request, Throwable e) {

                        // FIXME - need to be able to send a more meaningful response

                        logger.error(e);
                        // Echoes the request id, session id and client id so the server can match
                        // the failure to its pending request.
                        return new ExceptionFromClient(request.getRequestId(),
                                                       request.getConnectionSessionId(),
                                                       request.getClientSideClientId(),
                                                       e);
                    }
                };
            }

            @Override
            public void onResponseReceived(final ABOBEndPoint bridgeEndPoint,
                                           final ChannelHandlerContext ctx,
                                           final MessageEvent event,
                                           final GenericResponse response) {

                // The instanceof checks are tried in this order, so a response matching several
                // types gets only the first matching callback.
                if (response instanceof AuthenticateResponse) {
                    final AuthenticateResponse authResponse = (AuthenticateResponse) response;
                    for (final ClientBridgeConnectionListener listener : this.getEndPointListeners()) {
                        if (listener.isResponseApplicable(authResponse)) {
                            getSingleThreadedListenerExecutor().submit(new Runnable() {
                                @Override
                                public void run() {
                                    // Success and failure are decided inside the task, on the
                                    // listener thread, so the two callbacks keep the same ordering
                                    // as all other dispatched events.
                                    if (authResponse.isSuccess())
                                        listener.onAuthenticateSuccess(ctx, event, authResponse);
                                    else
                                        listener.onAuthenticateFailure(ctx, event, authResponse);
                                }
                            });
                        }
                    }
                }
                else if (response instanceof ExceptionFromServer) {
                    for (final ClientBridgeConnectionListener listener : this.getEndPointListeners())
                        getSingleThreadedListenerExecutor().submit(new Runnable() {
                            @Override
                            public void run() {
                                listener.onExceptionReceived(ctx, event, (ExceptionFromServer) response);
                            }
                        });
                }
                else if (response instanceof ResponseFromServer) {
                    for (final ClientBridgeConnectionListener listener : this.getEndPointListeners())
                        getSingleThreadedListenerExecutor().submit(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponseReceived(ctx, event, (ResponseFromServer) response);
                            }
                        });
                }
                else
                    logger.error(String.format("Response received with incorrect type [%s]", response));
            }
        };
    }
}
