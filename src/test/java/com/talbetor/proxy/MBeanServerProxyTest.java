package com.talbetor.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Lists;
import com.talbetor.ClientProxyLauncher;
import com.talbetor.TalbeTorServer;
import com.talbetor.util.LoadData;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.InstanceNotFoundException;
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

    @ClassRule
    public static final Timeout timeout = Timeout.seconds(240);

    private static final String PROPERTIES = "src/main/resources/talbetor.properties";
    private static final String DATABASE = "talbetor_proxy";

    private static File logDir;
    private static Process server;
    private static Process client;
    private static JMXConnector clientAgent;
    private static JMXConnector connector;
    private static MBeanServerConnection proxy;

    @BeforeClass
    public static void startClientProxy() throws Exception {
        logDir = Files.createTempDirectory("talbetor-proxy-test").toFile();
        if (!hasUsers())
            assertEquals(0, start("loaddata", LoadData.class, "x", PROPERTIES).waitFor());

        final int serverPort = freePort();
        server = start("server", TalbeTorServer.class, "-Dtalbetor.server.port=" + serverPort, "-pr", PROPERTIES);
        waitFor(new Callable<Object>() {
            public Object call() throws Exception {
                new Socket("127.0.0.1", serverPort).close();
                return Boolean.TRUE;
            }
        });

        final int agentPort = freePort();
        client = start("client", ClientProxyLauncher.class,
                       "-Dcom.sun.management.jmxremote.port=" + agentPort,
                       "-Dcom.sun.management.jmxremote.authenticate=false",
                       "-Dcom.sun.management.jmxremote.ssl=false",
                       "-u", "user1", "-p", "secret", "-s", "talbetor://127.0.0.1:" + serverPort, "-dc");
        clientAgent = connect(agentPort);
        final MBeanServerConnection agent = clientAgent.getMBeanServerConnection();
        final ObjectName session = new ObjectName("com.talbetor.client:name=ClientProxySession");
        // The session can start a client proxy once the server has named it.
        waitFor(new Callable<Object>() {
            public Object call() throws Exception {
                final String desc = (String) agent.getAttribute(session, "ConnectionDesc");
                return desc.contains(" null ") ? null : desc;
            }
        });

        final int proxyPort = freePort();
        agent.invoke(session, "startClientProxy", new Object[] { "platform", proxyPort }, new String[] { "java.lang.String", "int" });
        connector = connect(proxyPort);
        proxy = connector.getMBeanServerConnection();
    }

    @AfterClass
    public static void stop() throws Exception {
        for (JMXConnector c : Arrays.asList(connector, clientAgent)) {
            if (c != null)
                c.close();
        }
        for (Process p : Arrays.asList(client, server)) {
            if (p != null)
                p.destroyForcibly().waitFor();
        }
    }

    private static boolean hasUsers() throws Exception {
        final Properties props = new Properties();
        final FileInputStream in = new FileInputStream(PROPERTIES);
        props.load(in);
        in.close();
        final String url = String.format("jdbc:postgresql://%s/%s", props.getProperty("dbms.host"), DATABASE);
        final Connection conn = DriverManager.getConnection(url, props.getProperty("dbms.pool.username"), props.getProperty("dbms.pool.password"));
        try {
            final ResultSet rs = conn.createStatement().executeQuery("SELECT count(*) FROM users");
            rs.next();
            return rs.getInt(1) > 0;
        } finally {
            conn.close();
        }
    }

    /**
     * Runs a main class of the build on this test's class path, its output and log in logDir.
     */
    private static Process start(final String name, final Class<?> mainClass, final String... args) throws Exception {
        final List<String> command = Lists.newArrayList(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Djava.io.tmpdir=" + new File(logDir, name).getPath(),
                "-Djava.rmi.server.hostname=127.0.0.1",
                "-Ddbms.name=" + DATABASE));
        int i = 0;
        while (i < args.length && args[i].startsWith("-D"))
            command.add(args[i++]);
        command.add(mainClass.getName());
        command.addAll(Arrays.asList(args).subList(i, args.length));
        new File(logDir, name).mkdirs();
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(logDir, name + ".out")).start();
    }

    private static int freePort() throws Exception {
        final ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    private static JMXConnector connect(final int port) throws Exception {
        final JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
        return waitFor(new Callable<JMXConnector>() {
            public JMXConnector call() throws Exception {
                return JMXConnectorFactory.connect(url);
            }
        });
    }

    /**
     * Calls until a non-null answer, for at most a minute; a process that ended fails the wait.
     */
    private static <T> T waitFor(final Callable<T> probe) throws Exception {
        Exception last = null;
        for (int i = 0; i < 300; i++) {
            for (Process p : Arrays.asList(server, client)) {
                if (p != null && !p.isAlive())
                    fail("A TalbeTor process ended; see " + logDir);
            }
            try {
                final T answer = probe.call();
                if (answer != null)
                    return answer;
            } catch (Exception e) {
                last = e;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("Timed out; see " + logDir, last);
    }

    @Test
    public void jmxClientSeesTheServersMBeans() throws Exception {
        final ObjectName runtime = new ObjectName("java.lang:type=Runtime");
        assertTrue(proxy.queryNames(new ObjectName("java.lang:*"), null).contains(runtime));
        assertTrue(proxy.isRegistered(runtime));
        // The MBean server the proxy shows is the TalbeTor server process's, not this one's.
        final String name = (String) proxy.getAttribute(runtime, "Name");
        assertTrue(name, name.startsWith(server.pid() + "@"));
        assertEquals(proxy.queryNames(null, null).size(), proxy.getMBeanCount().intValue());
        assertTrue(Arrays.asList(proxy.getDomains()).contains("java.lang"));
    }

    @Test
    public void invokedGcIsNotified() throws Exception {
        final BlockingQueue<Notification> notifications = new LinkedBlockingQueue<Notification>();
        final NotificationListener listener = new NotificationListener() {
            public void handleNotification(final Notification notification, final Object handback) {
                notifications.add(notification);
            }
        };
        for (ObjectName gc : proxy.queryNames(new ObjectName("java.lang:type=GarbageCollector,*"), null))
            proxy.addNotificationListener(gc, listener, null, null);

        proxy.invoke(new ObjectName("java.lang:type=Memory"), "gc", null, null);

        final Notification notification = notifications.poll(30, TimeUnit.SECONDS);
        assertNotNull(notification);
        assertEquals("com.sun.management.gc.notification", notification.getType());
    }

    @Test(expected = InstanceNotFoundException.class)
    public void unknownMBeanIsNotFound() throws Exception {
        proxy.getAttribute(new ObjectName("none:type=None"), "Name");
    }
}
