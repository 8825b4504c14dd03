/*
 * Sets up a client proxy in startClientProxy: it starts a ClientProxyLauncher with a local JMX
 * agent and connects to that agent. It then polls the ClientProxySession MBean until the server
 * has named the connection, invokes startClientProxy on a free port and connects to that port with
 * user1's credentials. Each test then uses the shared proxy connection as an ordinary
 * MBeanServerConnection. They list and read MBeans, read typed MXBean listings, receive a GC
 * notification and get InstanceNotFoundException for an unknown name. One test is refused without
 * the right password. Every poll first checks that the launcher process is alive, so a crashed
 * launcher fails at once instead of waiting out the timeout.
 */
package com.talbetor.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableMap;
import com.talbetor.ClientProxyLauncher;
import com.talbetor.LinksFixture;
import com.talbetor.mbeans.admin.UserAdminMXBean;
import com.talbetor.mbeans.admin.UserGroupAdminMXBean;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.InstanceNotFoundException;
import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * A TalbeTor server (database talbetor_proxy, .ci/setup-proxy.sh) and a ClientProxyLauncher run as
 * processes; the launcher's ClientProxySession MBean starts a client proxy for user1's server
 * "platform", the server process's own platform MBean server, and a JMX client uses it.
 */
public class MBeanServerProxyTest {

    /**
     * 240 seconds for the whole class, which covers two child processes and their connections.
     */
    @ClassRule
    public static final Timeout timeout = Timeout.seconds(240);

    private static LinksFixture fixture;
    private static Process client;
    private static JMXConnector clientAgent;
    private static JMXConnector connector;
    private static MBeanServerConnection proxy;
    private static int proxyPort;

    @BeforeClass
    public static void startClientProxy() throws Exception {
        // Uses the talbetor_proxy database and passes the server no extra arguments.
        fixture = new LinksFixture("talbetor_proxy", new String[0]);

        final int agentPort = LinksFixture.freePort();
        // The launcher JVM opens an unauthenticated JMX port without SSL; the test reaches the
        // ClientProxySession MBean through it.
        client = fixture.start("client", "-Dcom.sun.management.jmxremote.port=" + agentPort,
                               "-Dcom.sun.management.jmxremote.authenticate=false",
                               "-Dcom.sun.management.jmxremote.ssl=false", ClientProxyLauncher.class.getName(),
                               "-u", "user1", "-p", "secret", "-s", "talbetor://127.0.0.1:" + fixture.serverPort, "-dc");
        // A null environment means no credentials, which this agent accepts because its
        // authentication is off.
        clientAgent = connect(agentPort, null);
        final MBeanServerConnection agent = clientAgent.getMBeanServerConnection();
        final ObjectName session = new ObjectName("com.talbetor.client:name=ClientProxySession");
        // The session can start a client proxy once the server has named it.
        fixture.waitFor(new Callable<Object>() {
            public Object call() throws Exception {
                assertClientAlive();
                final String desc = (String) agent.getAttribute(session, "ConnectionDesc");
                // Returns null, so waitFor retries, while the connection description still
                // contains " null ". Starting a proxy before then would have no server name to
                // use.
                return desc.contains(" null ") ? null : desc;
            }
        });

        proxyPort = LinksFixture.freePort();
        // The signature array must name int, not Integer, so that JMX finds the operation matching
        // startClientProxy(String, int).
        agent.invoke(session, "startClientProxy", new Object[] { "platform", proxyPort }, new String[] { "java.lang.String", "int" });
        // Unlike the agent, the proxy port requires a login, given as a {user, password} array
        // under JMXConnector.CREDENTIALS.
        connector = connect(proxyPort, ImmutableMap.of(JMXConnector.CREDENTIALS, new String[] { "user1", "secret" }));
        proxy = connector.getMBeanServerConnection();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Null entries are skipped for a setup that failed before connecting; the fixture is
        // stopped only after both connectors are closed.
        for (JMXConnector c : Arrays.asList(connector, clientAgent)) {
            if (c != null)
                c.close();
        }
        if (fixture != null)
            fixture.stop();
    }

    private static void assertClientAlive() {
        // Names the fixture directory, where the child's output can be read, in the failure
        // message.
        assertTrue("The ClientProxyLauncher ended; see " + fixture.dir, client.isAlive());
    }

    private static JMXServiceURL serviceUrl(final int port) throws Exception {
        return new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
    }

    private static JMXConnector connect(final int port, final Map<String, ?> env) throws Exception {
        final JMXServiceURL url = serviceUrl(port);
        return fixture.waitFor(new Callable<JMXConnector>() {
            public JMXConnector call() throws Exception {
                assertClientAlive();
                // A failed connect while the port is not yet open makes waitFor call again; the
                // alive check above ends the wait if the launcher has died.
                return JMXConnectorFactory.connect(url, env);
            }
        });
    }

    @Test
    public void jmxClientSeesTheServersMBeans() throws Exception {
        final ObjectName runtime = new ObjectName("java.lang:type=Runtime");
        assertTrue(proxy.queryNames(new ObjectName("java.lang:*"), null).contains(runtime));
        assertTrue(proxy.isRegistered(runtime));
        // The MBean server the proxy shows is the TalbeTor server process's, not this one's.
        final String name = (String) proxy.getAttribute(runtime, "Name");
        // The runtime name has the form pid@host, so the server's pid as its prefix shows which
        // JVM's MBeans the proxy relays.
        assertTrue(name, name.startsWith(fixture.server.pid() + "@"));
        // Checks that the proxy's MBean count matches the number of names a full query returns.
        assertEquals(proxy.queryNames(null, null).size(), proxy.getMBeanCount().intValue());
        assertTrue(Arrays.asList(proxy.getDomains()).contains("java.lang"));
    }

    @Test
    public void jmxClientWithoutTheUsersPasswordIsRefused() throws Exception {
        final JMXServiceURL url = serviceUrl(proxyPort);
        // Tries a null environment, meaning no credentials at all, and then user1 with a wrong
        // password. Each must throw SecurityException; fail's AssertionError is not caught, so a
        // successful connect still fails the test.
        for (final Map<String, ?> env : Arrays.asList(null, ImmutableMap.of(JMXConnector.CREDENTIALS, new String[] { "user1", "wrong" }))) {
            try {
                JMXConnectorFactory.connect(url, env).close();
                fail("Connected with " + env);
            } catch (SecurityException e) {
                // refused
            }
        }
    }

    @Test
    public void typedMXBeanProxiesReadTheUserAndGroupListings() throws Exception {
        // Takes the first UserAdmin MBean the query returns, whatever its other key properties.
        final UserAdminMXBean users = JMX.newMXBeanProxy(proxy, proxy.queryNames(new ObjectName("com.talbetor.admin:type=UserAdmin,*"), null)
                                                                     .iterator().next(), UserAdminMXBean.class);
        assertTrue(Arrays.stream(users.getUsers()).anyMatch(u -> u.getUserName().equals("user1") && u.getUserGroupName().equals("alpha")));
        final UserGroupAdminMXBean groups = JMX.newMXBeanProxy(proxy, proxy.queryNames(new ObjectName("com.talbetor.admin:type=UserGroupAdmin,*"), null)
                                                                           .iterator().next(), UserGroupAdminMXBean.class);
        assertTrue(Arrays.stream(groups.getUserGroups()).anyMatch(g -> g.getGroupName().equals("alpha")));
    }

    @Test
    public void invokedGcIsNotified() throws Exception {
        // Notifications arrive on a JMX client thread, so a blocking queue carries them to the
        // test thread.
        final BlockingQueue<Notification> notifications = new LinkedBlockingQueue<Notification>();
        final NotificationListener listener = new NotificationListener() {
            public void handleNotification(final Notification notification, final Object handback) {
                notifications.add(notification);
            }
        };
        // Registers the listener on every garbage collector, since it is not known which one the
        // gc call will run.
        for (ObjectName gc : proxy.queryNames(new ObjectName("java.lang:type=GarbageCollector,*"), null))
            proxy.addNotificationListener(gc, listener, null, null);

        proxy.invoke(new ObjectName("java.lang:type=Memory"), "gc", null, null);

        // Returns null if nothing arrives within 30 seconds, and assertNotNull then fails.
        final Notification notification = notifications.poll(30, TimeUnit.SECONDS);
        assertNotNull(notification);
        assertEquals("com.sun.management.gc.notification", notification.getType());
    }

    @Test(expected = InstanceNotFoundException.class)
    public void unknownMBeanIsNotFound() throws Exception {
        // The exception raised on the server side must reach the client as
        // InstanceNotFoundException.
        proxy.getAttribute(new ObjectName("none:type=None"), "Name");
    }
}
