/*
 * Runs a TCP server over Netty 3 that exchanges serialized Java objects with clients. Each
 * accepted connection gets a pipeline that encodes outgoing objects, decodes incoming ones through
 * an allow-list, and passes them to an endpoint handler tied to this server. The constructor only
 * configures the bootstrap. start() binds the port and stores the listening channel, and stop()
 * tears that channel down, so stop() must come after start().
 */
package com.melrotia.abob.server;

import com.melrotia.abob.common.ABOBEndPoint;
import com.melrotia.abob.common.ABOBEndpointHandler;
import com.melrotia.abob.common.HandlerListener;
import com.melrotia.util.SerialAllowList;
import com.melrotia.util.Utils;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;

public class ABOBServer extends ABOBEndPoint {

    private final ServerBootstrap bootstrap;
    private final int port;
    private Channel channel = null;

    public ABOBServer(final int port,
                      final HandlerListener listener,
                      final int timeoutMillis) {

        super(listener);
        this.port = port;

        // Boss threads accept incoming connections, and worker threads do the socket reads and
        // writes for the accepted channels.
        final ExecutorService bossExecutor = Utils.newCachedThreadPool("ABOB Boss");
        final ExecutorService workerExecutor = Utils.newCachedThreadPool("ABOB Worker");

        final NioServerSocketChannelFactory factory =
                new NioServerSocketChannelFactory(bossExecutor, workerExecutor);

        this.bootstrap = new ServerBootstrap(factory);

        getBootstrap().setOption("tcpNoDelay", true);
        getBootstrap().setOption("keepAlive", true);
        getBootstrap().setOption("reuseAddress", true);

        getBootstrap().setOption("connectTimeoutMillis", timeoutMillis);

        // The factory is called once for each accepted connection, so every channel gets its own
        // codec and handler instances. Incoming data passes through the decoder and then the
        // handler; objects written out pass through the encoder.
        getBootstrap().setPipelineFactory(new ChannelPipelineFactory() {
            public ChannelPipeline getPipeline()
                    throws Exception {
                return Channels.pipeline(new ChannelHandler[]{
                        new ObjectEncoder(),
                        new ObjectDecoder(SerialAllowList.INSTANCE),
                        new ABOBEndpointHandler(ABOBServer.this) {}
                });
            }
        });
    }

    public ServerBootstrap getBootstrap() {
        return this.bootstrap;
    }

    public int getPort() {
        return this.port;
    }

    public Channel getChannel() {
        return this.channel;
    }

    public void start() {
        final InetSocketAddress inetSocketAddress = new InetSocketAddress(getPort());
        // bind returns the listening channel, which stop() needs later; calling start() again
        // replaces the stored reference.
        this.channel = getBootstrap().bind(inetSocketAddress);
    }

    public void stop() {
        // The channel stays null until start() has run, so calling stop() first fails here.
        getChannel().disconnect();
        getChannel().unbind();
        getChannel().close();
    }
}
