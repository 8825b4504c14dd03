/*
 * Hands out one JMX connector server per service URL and keeps each in a shared static map, so a
 * later request for the same URL reuses it. getConnectorServer creates an RMI registry on the
 * client proxy's port, then asks JMXConnectorServerFactory for a server. The environment names
 * this package's parent as the provider package, which routes the factory back to
 * newJMXConnectorServer here. The resulting server is linked with an MBeanServerProxy, bound to
 * the caller's proxy and logger, and marked in use. A second request for a URL whose server is
 * still in use is refused.
 */
package com.talbetor.rmi;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.talbetor.bridge.client.ClientProxyConnector;
import com.talbetor.bridge.client.UserSession;
import com.talbetor.launcher.GenericOptions;
import com.talbetor.proxy.MBeanServerProxy;
import com.melrotia.util.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXConnectorServerProvider;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

public class ServerProvider implements JMXConnectorServerProvider {

    private static final String JMX_PROTOCOL = "rmi";
    private static final String ProviderName = ServerProvider.class.getPackage().getName();
    /**
     * JMX looks up a provider as package plus "." plus protocol plus ".ServerProvider", so
     * "com.talbetor.rmi" becomes "com.talbetor" and, with protocol "rmi", the lookup lands on this
     * class.
     */
    private static final String BASE_PACKAGE_NAME = ProviderName.replace(".rmi", "");

    private static final RegistryManager REGISTRY_MANAGER = new RegistryManager();
    private static final Map<JMXServiceURL, TalbeTorConnectorServer> connectorServerMap = Maps.newConcurrentMap();

    /**
     * A JMX client logs in with the user name and password that this client logged in with.
     */
    private static final JMXAuthenticator AUTHENTICATOR = new JMXAuthenticator() {
        @Override
        public Subject authenticate(final Object credentials) {
            final GenericOptions options = UserSession.getSingleton().getOptions();
            // Credentials must be a String array equal element by element to the session's user
            // name and password. Any other type becomes null, which never equals the two-element
            // array, so it is rejected.
            if (!Arrays.equals(new Object[]{options.getUserName(), options.getPassword()},
                               credentials instanceof String[] ? (String[]) credentials : null))
                throw new SecurityException("Invalid user name or password");
            // The read-only Subject carries only a principal for the session user, with no public
            // or private credentials.
            return new Subject(true, ImmutableSet.of(new JMXPrincipal(options.getUserName())),
                               ImmutableSet.of(), ImmutableSet.of());
        }
    };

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

    public static TalbeTorConnectorServer getConnectorServer(ClientProxyConnector clientProxy,
                                                            final JMXServiceURL serviceUrl,
                                                            long requestTimeout)
            throws IOException {
        // The map is concurrent, but the check, the creation and the put below must run as one
        // step, so two callers cannot both build a server for the same URL.
        synchronized (getConnectorServerMap()) {
            TalbeTorConnectorServer talbeTorServer;
            // Only the first request for a URL creates a registry and a server; later requests
            // take the branch below.
            if (!getConnectorServerMap().containsKey(serviceUrl)) {
                try {
                    REGISTRY_MANAGER.createRegistry(clientProxy.getPort());
                } catch (IOException e) {
                    throw new IOException(String.format("Unable to bind to port %d for %s [%s]",
                            clientProxy.getPort(),
                            Utils.quote(clientProxy.getMBeanServerName()),
                            e.getMessage()));
                }

                final Map<String, Object> env = Maps.newHashMap();
                env.put("jmx.remote.protocol.provider.pkgs", BASE_PACKAGE_NAME);
                env.put(JMXConnectorServer.AUTHENTICATOR, AUTHENTICATOR);
                env.put("com.sun.management.jmxremote.ssl", "false");
                // The timeout goes into the environment as a decimal string, for example 30000
                // becomes "30000".
                env.put("jmx.remote.x.server.connection.timeout", "" + requestTimeout);
                final MBeanServerProxy mbeanServerProxy = new MBeanServerProxy(clientProxy);

                final JMXConnectorServer jmxConnectorServer = JMXConnectorServerFactory.newJMXConnectorServer(serviceUrl,
                        env,
                        mbeanServerProxy);
                // The cast holds because the provider package set above makes the factory call
                // this class's newJMXConnectorServer.
                talbeTorServer = (TalbeTorConnectorServer) jmxConnectorServer;
                // The proxy and the server each keep a reference to the other.
                mbeanServerProxy.setConnectorServer(talbeTorServer);

                getConnectorServerMap().put(serviceUrl, talbeTorServer);
            } else {
                talbeTorServer = getConnectorServerMap().get(serviceUrl);
                // Refusing an in-use server keeps two clients from sharing one connector.
                if (talbeTorServer.isInUse())
                    throw new IOException("Client connector already running for: " + serviceUrl);
            }
            // These steps run on both paths, so a reused server is rebound to the new caller's
            // proxy and logger.
            talbeTorServer.setInUse(true);
            talbeTorServer.setClientProxy(clientProxy);
            talbeTorServer.getProxyMBeanServer().setClientProxy(clientProxy);
            talbeTorServer.setRemoteLogger(clientProxy.getConnectorLogger());

            return talbeTorServer;
        }
    }
}
