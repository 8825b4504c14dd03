/*
 * Connects over TCP with Netty 3 and exchanges Java-serialized objects through a pipeline of
 * encoder, allow-list-filtered decoder and an ABOBEndpointHandler subclass. The constructor builds
 * the bootstrap and that pipeline. connect() resets two latches, blocks until the socket connects,
 * then waits for the handler's channelConnected callback to release the connected latch. The
 * handler's disconnect callback clears the connected flag and releases the closed latch, which
 * awaitDisconnect() waits on. disconnect() closes the channel, then releases the bootstrap and
 * thread pools.
 */
package com.melrotia.abob.client;

import com.melrotia.abob.common.ABOBEndPoint;
import com.melrotia.abob.common.ABOBEndpointHandler;
import com.melrotia.abob.common.HandlerListener;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.util.SerialAllowList;
import com.melrotia.util.Utils;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;

public class ABOBClient extends ABOBEndPoint {

    private static final Logger logger = Logger.getLogger(ABOBClient.class);

    /**
     * Used when the server URI carries no port.
     */
    private static final int PORT_DEFAULT = 7005;

    /**
     * Both latches are replaced on each connect(), and every read or swap of them happens while
     * holding the lock on the connected flag.
     */
    private CountDownLatch connectedLatch = new CountDownLatch(1);
    private CountDownLatch closedLatch = new CountDownLatch(1);
    private ChannelFuture channelFuture = null;

    /**
     * Set by handler callbacks on Netty threads and read by isConnected() from any thread; its
     * monitor also guards the latch fields.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);

    private final URI serverUrl;
    private final ClientBootstrap bootstrap;
    private final ABOBEndpointHandler endpointHandler;

    private final ExecutorService bossExecutor;
    private final ExecutorService workerExecutor;

    public ABOBClient(final URI serverUrl,
                      final HandlerListener listener,
                      final int timeoutMillis) {

        super(listener);

        this.serverUrl = serverUrl;

        this.bossExecutor = Utils.newCachedThreadPool("ABOB Boss");
        this.workerExecutor = Utils.newCachedThreadPool("ABOB Worker");

        // The boss pool drives connection setup and the worker pool performs channel I/O.
        final NioClientSocketChannelFactory factory =
                new NioClientSocketChannelFactory(this.getBossExecutor(), this.getWorkerExecutor());

        this.bootstrap = new ClientBootstrap(factory);

        this.getBootstrap().setOption("tcpNoDelay", true);
        this.getBootstrap().setOption("keepAlive", true);
        this.getBootstrap().setOption("reuseAddress", true);

        // When this elapses the connect future fails, and connect() throws with the failure's
        // message.
        this.getBootstrap().setOption("connectTimeoutMillis", timeoutMillis);

        this.endpointHandler =
                new ABOBEndpointHandler(this) {
                    // The flag is set before the superclass runs so that handler code already sees
                    // the client as connected, and the latch is released last so connect() returns
                    // only after that handling is done.
                    @Override
                    public void channelConnected(final ChannelHandlerContext ctx,
                                                 final ChannelStateEvent event) {
                        ABOBClient.this.getConnected().set(true);
                        super.channelConnected(ctx, event);
                        ABOBClient.this.getConnectedLatch().countDown();
                    }

                    @Override
                    public void channelDisconnected(final ChannelHandlerContext ctx,
                                                    final ChannelStateEvent event) {
                        // The closed latch is released before superclass handling, so
                        // awaitDisconnect() may return while that handling is still running.
                        ABOBClient.this.getConnected().set(false);
                        ABOBClient.this.getClosedLatch().countDown();
                        super.channelDisconnected(ctx, event);
                    }
                };

        this.getBootstrap().setPipelineFactory(
                new ChannelPipelineFactory() {
                    public ChannelPipeline getPipeline() throws Exception {
                        // A new encoder and decoder are built per channel, but every channel
                        // shares the one endpointHandler instance; the decoder accepts only
                        // classes permitted by SerialAllowList.
                        return Channels.pipeline(new ObjectEncoder(),
                                                 new ObjectDecoder(SerialAllowList.INSTANCE),
                                                 ABOBClient.this.getEndpointHandler());
                    }
                });
    }

    private void shutdownExecutors() {
        logger.info("Shutting down executors.");

        this.getBossExecutor().shutdownNow();
        this.getWorkerExecutor().shutdownNow();
    }

    private AtomicBoolean getConnected() {
        return this.connected;
    }

    private ABOBEndpointHandler getEndpointHandler() {
        return this.endpointHandler;
    }

    private ExecutorService getBossExecutor() {
        return this.bossExecutor;
    }

    private ExecutorService getWorkerExecutor() {
        return this.workerExecutor;
    }

    public boolean isConnected() {
        return this.getConnected().get();
    }

    private String getHost() {
        return this.getServerUrl().getHost();
    }

    private int getPort() {
        int port = this.getServerUrl().getPort();
        if(port == -1) {
            port = PORT_DEFAULT;
        }

        return port;
    }

    public ChannelFuture getChannelFuture() {
        return this.channelFuture;
    }

    public URI getServerUrl() {
        return this.serverUrl;
    }

    private ClientBootstrap getBootstrap() {
        return this.bootstrap;
    }

    private CountDownLatch getConnectedLatch() {
        // Synchronized so callers see a latch swapped in by a reset on another thread.
        synchronized(this.getConnected()) {
            return this.connectedLatch;
        }
    }

    private CountDownLatch getClosedLatch() {
        synchronized(this.getConnected()) {
            return this.closedLatch;
        }
    }

    private void resetConnectedLatch() {
        synchronized(this.getConnected()) {
            // Releasing an outstanding latch before replacing it wakes any thread still blocked on
            // the old one.
            if(this.connectedLatch.getCount() > 0) {
                this.connectedLatch.countDown();
            }

            this.connectedLatch = new CountDownLatch(1);
        }
    }

    private void resetClosedLatch() {
        synchronized(this.getConnected()) {
            if(this.closedLatch.getCount() > 0) {
                this.closedLatch.countDown();
            }

            this.closedLatch = new CountDownLatch(1);
        }
    }

    public void connect()
            throws ObjectBridgeException {

        // Resetting first keeps a countdown left over from an earlier connection from letting this
        // call return early.
        this.resetConnectedLatch();
        this.resetClosedLatch();

        final InetSocketAddress inetSocketAddress = new InetSocketAddress(this.getHost(), this.getPort());
        this.channelFuture = this.getBootstrap().connect(inetSocketAddress);

        // Blocks until the socket connect succeeds, fails, or hits connectTimeoutMillis.
        this.getChannelFuture().awaitUninterruptibly();

        if(!this.getChannelFuture().isSuccess()) {
            final String message = this.getChannelFuture().getCause().getMessage();
            final String reason = (message != null) ? message : "No error message";
            throw new ObjectBridgeException("Unable to connect [%s]", reason);
        }

        // Wait until we've received confirmation of a connection
        try {
            // A successful socket connect can come before channelConnected runs; this wait lasts
            // until that callback releases the latch.
            this.getConnectedLatch().await();
        }
        catch(final InterruptedException e) {
            throw new ObjectBridgeException("Interrupted waiting on connect to %s", this.getServerUrl());
        }
    }

    public void awaitDisconnect()
            throws ObjectBridgeException {
        // Wait until we've received confirmation of a close
        try {
            // Returns once channelDisconnected fires, or when a later connect() resets the latch
            // and thereby releases waiters on the old one.
            this.getClosedLatch().await();
        }
        catch(final InterruptedException e) {
            throw new ObjectBridgeException("Interrupted waiting for disconnect from %s", this.getServerUrl());
        }
    }

    public void disconnect() {

        // Close the channel if a connection was attempted
        if(this.getChannelFuture() != null) {
            this.getChannelFuture().getChannel().close();
            // Waiting for the close lets disconnect callbacks finish before the pools they run on
            // are shut down.
            this.getChannelFuture().getChannel().getCloseFuture().awaitUninterruptibly();
        }

        this.getBootstrap().releaseExternalResources();

        // The handler's executors stop first, then the boss and worker pools; shutdownNow
        // interrupts tasks that are still running.
        this.getEndpointHandler().shutdownExecutors();
        this.shutdownExecutors();
    }
}
