/*
 * Boots the shard server: it registers each configured database instance and instance group, opens
 * and validates their connections, then builds a socket acceptor that exchanges serialized Java
 * objects with clients. The constructor must finish its setup before start binds the port, and the
 * instance registry it fills lives in static state shared by every Server in the process.
 * Registered listeners receive startup and shutdown events from here, and the handler reports
 * per-request events to the same listener list.
 */
package com.melrotia.dbms.shard.server;

import com.google.common.collect.Lists;
import com.melrotia.dbms.config.DbmsServerConfig;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.common.InstanceGroup;
import com.melrotia.dbms.shard.common.ShardException;
import com.melrotia.polydsl.util.properties.SystemProperties;
import com.melrotia.util.SerialAllowList;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.executor.OrderedThreadPoolExecutor;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class Server {

    private static final Logger logger = Logger.getLogger(Server.class);

    /**
     * Stays -1 until start stores the port that shutdown later unbinds.
     */
    private int port = -1;

    /**
     * Static, so instance and group registration runs at most once per process even when several
     * Server objects are built.
     */
    private static boolean initialized = false;

    private NioSocketAcceptor acceptor;

    /**
     * Read by the handler on every request, response, idle and error event, so listeners added
     * after start still see those events, though not the startup one.
     */
    private final List<ServerListener> serverListenerList = Lists.newArrayList();

    /**
     * Starts the shard server with the properties files given as arguments; -D values override
     * them.
     */
    public static void main(final String[] args) throws Exception {
        // Properties must load before any DbmsServerConfig lookup below, since those lookups read
        // the loaded settings.
        SystemProperties.init(Arrays.asList(args));
        SessionPoolProvider.setDefaultSessionProviderClassName(DbmsServerConfig.getDefaultSessionSourceClassName());
        new Server().start(DbmsServerConfig.getShardServerPort());
        logger.info("Started shard server listening on port " + DbmsServerConfig.getShardServerPort());
    }

    /**
     * Instances are registered and validated before the acceptor exists, so a bad connection fails
     * construction before any port is bound.
     */
    public Server() throws SQLException {
        initInstances();
        initAcceptor();
    }

    private synchronized void initInstances() throws SQLException {

        // The flag is set before the loops run, so a failure part-way through is not retried by a
        // later constructor call.
        if (initialized)
            return;

        initialized = true;

        // Validate connections and build instance lists
        for (String instanceName : DbmsServerConfig.getInstanceNameList()) {

            final String dbmsHost = DbmsServerConfig.getInstanceHost(instanceName);
            final String dbmsName = DbmsServerConfig.getInstanceDatabase(instanceName);
            final String userName = DbmsServerConfig.getInstanceUsername(instanceName);
            final String password = DbmsServerConfig.getInstancePassword(instanceName);
            final int poolSize = DbmsServerConfig.getInstancePoolSize(instanceName);

            // Add instance
            final Instance instance = Instance.addInstance(Instance.newInstance(instanceName, dbmsHost, dbmsName,
                                                                                userName, password, poolSize));

            // Add instance group
            final InstanceGroup instanceGroup = Instance.addInstanceGroup(InstanceGroup.newInstanceGroup(instanceName));
            // Every instance also gets a single-member group under its own name, so a group name
            // can always address one instance directly.
            instanceGroup.addInstance(instance);

            // Validate connections
            Session.validateConnection(instance);
        }

        // Add instances to instance groups
        for (String groupName : DbmsServerConfig.getInstanceGroupNameList()) {
            // Named groups are built after all instances exist, because their members are looked
            // up by name from the registry filled above.
            final InstanceGroup instanceGroup = Instance.addInstanceGroup(InstanceGroup.newInstanceGroup(groupName));
            // Now add instances to instance groups
            for (String instanceName : DbmsServerConfig.getInstanceGroupList(groupName))
                instanceGroup.addInstance(Instance.getInstance(instanceName));

            // Instance group must have at least one entry
            if (instanceGroup.getInstances().size() == 0)
                throw new ShardException("No instances defined for instance group " + groupName);
        }

    }

    private void initAcceptor() {

        // Create acceptor and set handler
        this.setAcceptor(new NioSocketAcceptor());
        // Filters run in the order added: the codec turns bytes into objects first, so the logger
        // and handler see decoded messages.
        final DefaultIoFilterChainBuilder filterChain = this.getAcceptor().getFilterChain();
        // Decoding is limited by the allow list passed to the codec factory.
        filterChain.addLast("codec",
                            new ProtocolCodecFilter(new ObjectSerializationCodecFactory(SerialAllowList.INSTANCE)));
        filterChain.addLast("logger", new LoggingFilter());
        // The ordered executor moves handler work onto up to 10 threads while keeping each
        // session's events in arrival order.
        filterChain.addLast("executor",
                            new ExecutorFilter(new OrderedThreadPoolExecutor(10)));
        // The handler keeps a back-reference to this server to reach the shared listener list.
        this.getAcceptor().setHandler(ServerHandler.newServerHandler(this));
    }

    private NioSocketAcceptor getAcceptor() {
        return this.acceptor;
    }

    private void setAcceptor(NioSocketAcceptor acceptor) {
        this.acceptor = acceptor;
    }

    public int getPort() {
        return this.port;
    }

    public void start(int port) throws IOException {
        // The port is stored before binding so shutdown can unbind the same address.
        this.port = port;
        this.getAcceptor().bind(new InetSocketAddress(this.getPort()));
        // Listeners are told only after bind succeeds, and receive the handler so they can reach
        // its client contexts and scoreboard.
        for (ServerListener serverListener : this.getServerListenerList())
            serverListener.onServerStartup((ServerHandler) this.getAcceptor().getHandler());
    }

    public void shutdown() throws IOException {
        this.getAcceptor().unbind(new InetSocketAddress(this.getPort()));
        for (ServerListener serverListener : this.getServerListenerList())
            serverListener.onServerShutdown((ServerHandler) this.getAcceptor().getHandler());
    }

    public void addServerListener(ServerListener serverListener) {
        this.getServerListenerList().add(serverListener);
    }

    public List<ServerListener> getServerListenerList() {
        return this.serverListenerList;
    }
}
