/*
 * Opens and runs a client session with a shard server over a MINA NIO socket, exchanging Java
 * objects whose deserialization is limited by an allow list. The constructor builds the filter
 * chain and installs a ClientHandler, which holds the shared state: the client context, the
 * pending request results keyed by id, the session listeners and the I/O session. connect must
 * come first, since it obtains the client context that the later request methods read from the
 * handler. close drains pending results, sends a CloseRequest, then shuts the socket and disposes
 * the connector.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.common.InstanceGroups;
import com.melrotia.dbms.shard.common.InstanceScoreboard;
import com.melrotia.dbms.shard.common.ShardException;
import com.melrotia.dbms.shard.msgs.CloseRequest;
import com.melrotia.dbms.shard.msgs.CloseResponse;
import com.melrotia.dbms.shard.msgs.ConnectRequest;
import com.melrotia.dbms.shard.msgs.ConnectResponse;
import com.melrotia.dbms.shard.msgs.InstanceRequest;
import com.melrotia.dbms.shard.msgs.InstanceResponse;
import com.melrotia.dbms.shard.msgs.TestRequest;
import com.melrotia.dbms.shard.msgs.TestResponse;
import com.melrotia.dbms.shard.msgs.TransactionRequest;
import com.melrotia.util.SerialAllowList;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class Session {

    private       String                         hostname;
    private       int                            port;
    private final NioSocketConnector             connector     = new NioSocketConnector();
    /**
     * Held in seconds and multiplied by 1000 in the constructor, so the connect timeout is 30000
     * ms.
     */
    private static final int connectTimeOut = 30;

    public Session() {

        getConnector().setConnectTimeoutMillis(Session.connectTimeOut * 1000);

        final DefaultIoFilterChainBuilder filterChain = getConnector().getFilterChain();
        // The codec is added first, so inbound messages are decoded before the logger sees them,
        // and outbound objects pass the logger before they are encoded.
        filterChain.addLast("codec", new ProtocolCodecFilter(new ObjectSerializationCodecFactory(SerialAllowList.INSTANCE)));
        filterChain.addLast("logger", new LoggingFilter());

        // The connector's handler is the only place the ClientHandler is kept; getClientHandler
        // casts it back.
        getConnector().setHandler(ClientHandler.newClientHandler(this));
    }

    private NioSocketConnector getConnector() {
        return this.connector;
    }

    /**
     * Blocks on each pending result in turn, then empties the map, so afterwards no request is
     * tracked as pending.
     */
    public void waitOnPendingRequestResults()
            throws InterruptedException {
        final ClientHandler clientHandler = getClientHandler();
        for (final RequestResults requestResults : clientHandler.getPendingRequestResultsMap().values())
            requestResults.waitForResponse();
        clientHandler.getPendingRequestResultsMap().clear();
    }

    void addRequestResult(final RequestResults requestResults) {
        // Entries are keyed by request result id, so a second result with the same id replaces the
        // first.
        getClientHandler().getPendingRequestResultsMap().put(requestResults.getRequestResultId(), requestResults);
    }

    public void removeRequestResult(final RequestResults requestResults) {
        getClientHandler().getPendingRequestResultsMap().remove(requestResults.getRequestResultId());
    }

    public ClientHandler getClientHandler() {
        return (ClientHandler)getConnector().getHandler();
    }

    public void connect(final String urlStr)
            throws InterruptedException, MalformedURLException {

        final URL url = new URL(urlStr);
        this.hostname = url.getHost();
        // URL.getPort returns -1 when the URL names no port, and InetSocketAddress rejects that
        // value, so the URL must carry an explicit port.
        this.port = url.getPort();
        final String userInfo = url.getUserInfo();
        String userName = "";
        String password = "";

        if (userInfo != null) {
            // Splits on the first colon only, so user info "alice:pa:ss" gives user "alice" and
            // password "pa:ss"; with no colon the whole string is the user name and the password
            // stays empty.
            final int pos = userInfo.indexOf(":");
            if (pos != -1) {
                userName = userInfo.substring(0, pos);
                password = userInfo.substring(pos + 1);
            }
            else
                userName = userInfo;
        }

        final ClientHandler clientHandler = getClientHandler();
        final ConnectRequest request = ConnectRequest.newConnectRequest(userName, password);
        // The request is handed to the handler rather than sent here, and its reply is awaited on
        // the request object below.
        clientHandler.setInitialConnectRequest(request);

        final ConnectFuture connectFuture = getConnector().connect(new InetSocketAddress(this.hostname, this.port));
        connectFuture.await();
        // await returns on failure as well as success, so the outcome is checked and the
        // connector's exception is chained as the cause.
        if (!connectFuture.isConnected())
            throw new IllegalStateException("Unable to connect to " + this.hostname + ":" + this.port,
                                            connectFuture.getException());
        final ConnectResponse response = (ConnectResponse)request.waitForResponse();
        // On refusal the connector is disposed, and because the field is final this Session cannot
        // connect again.
        if (response.getStatus() != ConnectResponse.Status.Valid) {
            getConnector().dispose();
            throw new ShardException("Connection refused by " + this.hostname + ":" + this.port);
        }
        // The context is stored before listeners are notified, so they and every later request can
        // use it.
        clientHandler.setClientContext(response.getClientContext());
        clientHandler.reportResponse(response);

        for (final SessionListener sessionListener : getClientHandler().getSessionListenerList())
            sessionListener.onSessionConnect(getClientHandler());
    }

    public void test()
            throws InterruptedException {
        final ClientHandler clientHandler = getClientHandler();
        final TestRequest request = TestRequest.newTestRequest(clientHandler.getClientContext());
        final TestResponse response = (TestResponse)clientHandler.sendRequestWithWait(request);
        clientHandler.reportResponse(response);
    }

    public InstanceGroups getInstanceGroups()
            throws InterruptedException {
        final ClientHandler clientHandler = getClientHandler();
        final InstanceRequest request =
                InstanceRequest.newInstanceRequest(clientHandler.getClientContext(),
                                                   InstanceRequest.Action.GetInstanceGroups);
        final InstanceResponse response = (InstanceResponse)clientHandler.sendRequestWithWait(request);
        return response.getInstanceGroups();
    }

    public Map<String, InstanceScoreboard> getInstanceScoreboards()
            throws InterruptedException {
        final ClientHandler clientHandler = getClientHandler();
        final InstanceRequest request =
                InstanceRequest.newInstanceRequest(clientHandler.getClientContext(),
                                                   InstanceRequest.Action.GetInstanceScoreBoards);
        final InstanceResponse response = (InstanceResponse)clientHandler.sendRequestWithWait(request);
        return response.getInstanceScoreboards();
    }

    public void close()
            throws InterruptedException {
        // Pending results are drained first so none are left waiting once the socket closes.
        waitOnPendingRequestResults();

        final ClientHandler clientHandler = getClientHandler();
        final CloseRequest request = CloseRequest.newCloseRequest(clientHandler.getClientContext());
        final CloseResponse response = (CloseResponse)clientHandler.sendRequestWithWait(request);

        // In MINA, close(false) lets queued writes flush before the session closes; dispose then
        // releases the connector's threads.
        clientHandler.getIoSession().close(false);
        getConnector().dispose();
        getClientHandler().reportResponse(response);

        for (final SessionListener sessionListener : getClientHandler().getSessionListenerList())
            sessionListener.onSessionClose(getClientHandler());
    }

    public <T> Query createQuery(final Class<T> clazz) {
        // The query is bound to this session, which it uses to reach the handler.
        return new Query(this, clazz);
    }

    public void addSessionListener(final SessionListener sessionListener) {
        getClientHandler().getSessionListenerList().add(sessionListener);
    }

    public TransactionResults execute(final TransactionStrategy strategy,
                                      final Transaction tx)
            throws InterruptedException {
        // Defaults to sending without blocking on the reply.
        return execute(strategy, tx, false);
    }

    public TransactionResults execute(final TransactionStrategy strategy,
                                      final Transaction tx,
                                      final boolean waitForResults)
            throws InterruptedException {

        final ClientHandler clientHandler = getClientHandler();
        // Clears any SQL exception left from an earlier run of the same transaction before it is
        // reused.
        tx.resetSqlException();

        final TransactionRequest request = TransactionRequest.newTransactionRequest(clientHandler, strategy, tx);
        // The results object is built from the request before it is sent and is returned in both
        // modes, so with no wait the caller gets it while the reply may still be pending.
        final TransactionResults results =
                TransactionResults.newTransactionResults(clientHandler, request, strategy, tx, waitForResults);

        // The value returned by sendRequestWithWait is not used; the caller reads the outcome
        // through the results object.
        if (waitForResults)
            clientHandler.sendRequestWithWait(request);
        else
            clientHandler.sendRequestWithNoWait(request);

        return results;
    }
}
