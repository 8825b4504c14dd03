package com.talbetor.rmi;

import com.google.common.collect.Maps;
import com.talbetor.bridge.client.ClientProxyConnector;
import com.talbetor.proxy.MBeanServerProxy;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXConnectorServerProvider;
import javax.management.remote.JMXServiceURL;

/**
 * JMX finds this provider through the package list in jmx.remote.protocol.provider.pkgs by loading
 * <package>.<protocol>.ServerProvider.
 */
public class ServerProvider implements JMXConnectorServerProvider {

    private static final String JMX_PROTOCOL = "rmi";
    private static final String ProviderName = ServerProvider.class.getPackage().getName();
    /**
     * For example, com.talbetor.rmi becomes com.talbetor. Appending .rmi.ServerProvider to that
     * resolves back to this class, so connector servers built with it come from
     * newJMXConnectorServer below.
     */
    private static final String BASE_PACKAGE_NAME = ProviderName.replace(".rmi", "");

    private static final RegistryManager REGISTRY_MANAGER = new RegistryManager();
    private static final Map<JMXServiceURL, TalbeTorConnectorServer> connectorServerMap = Maps.newConcurrentMap();

    public ServerProvider() {
    }

    @Override
    public TalbeTorConnectorServer newJMXConnectorServer(
            JMXServiceURL serviceUrl,
            Map<String, ?> environment,
            MBeanServer mbeanServer)
            throws IOException {

        return new TalbeTorConnectorServer(serviceUrl, environment, mbeanServer);
    }

    private static Map<JMXServiceURL, TalbeTorConnectorServer> getConnectorServerMap() {
        return connectorServerMap;
    }

    /**
     * There is one connector server per service URL, and it is reused across clients. While one
     * client holds it (inUse), a second request for the same URL fails with IOException.
     */
    public static TalbeTorConnectorServer getConnectorServer(ClientProxyConnector clientProxy,
                                                            final JMXServiceURL serviceUrl,
                                                            long requestTimeout)
            throws IOException {
        synchronized (getConnectorServerMap()) {
            TalbeTorConnectorServer talbeTorServer;
            if (!getConnectorServerMap().containsKey(serviceUrl)) {
                try {
                    // Registry creation is skipped when the port already has one, so two URLs
                    // sharing a port do not fail here.
                    REGISTRY_MANAGER.createRegistry(clientProxy.getPort());
                } catch (IOException e) {
                    throw new IOException(String.format("Unable to bind to port %d for %s [%s]",
                            clientProxy.getPort(),
                            Utils.quote(clientProxy.getMBeanServerName()),
                            e.getMessage()));
                }

                final Map<String, String> env = Maps.newHashMap();
                env.put("jmx.remote.protocol.provider.pkgs", BASE_PACKAGE_NAME);
                env.put("com.sun.management.jmxremote.authenticate", "false");
                env.put("com.sun.management.jmxremote.ssl", "false");
                env.put("jmx.remote.x.server.connection.timeout", "" + requestTimeout);
                final MBeanServerProxy mbeanServerProxy = new MBeanServerProxy(clientProxy);

                final JMXConnectorServer jmxConnectorServer = JMXConnectorServerFactory.newJMXConnectorServer(serviceUrl,
                        env,
                        mbeanServerProxy);
                // The cast holds because the provider package set above makes the factory call
                // this class's newJMXConnectorServer.
                talbeTorServer = (TalbeTorConnectorServer) jmxConnectorServer;
                // The proxy and the server refer to each other, and both must be wired before the
                // server is published in the map.
                mbeanServerProxy.setConnectorServer(talbeTorServer);

                getConnectorServerMap().put(serviceUrl, talbeTorServer);
            } else {
                talbeTorServer = getConnectorServerMap().get(serviceUrl);
                if (talbeTorServer.isInUse())
                    throw new IOException("Client connector already running for: " + serviceUrl);
            }
            // This runs for new and reused servers alike, so a reused server reports to the client
            // that asked last.
            talbeTorServer.setInUse(true);
            talbeTorServer.setClientProxy(clientProxy);
            talbeTorServer.getProxyMBeanServer().setClientProxy(clientProxy);
            talbeTorServer.setRemoteLogger(clientProxy.getConnectorLogger());

            return talbeTorServer;
        }
    }
}
