/*
 * Runs a TalbeTor server, a ServerLinkLauncher and two SimpleServer JVMs as child processes
 * through LinksFixture. The tests drive the launcher's ServerLinkSession MXBean over JMX.
 * startServer must run in order: the simple JVM, then the agent jar and its properties, then the
 * agented JVM, then the linker. After that it connects to the linker's JMX port, builds the
 * session proxy and waits until the session answers a statement. Most tests send statement or
 * MBean-shell commands through session.evaluate and poll the output with awaitOutput. Others start
 * links by URL or pid, stop a link, run a remote shell process, or check refusals of a failed
 * lookup and a wrong password.
 */
package com.talbetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melrotia.polydsl.grammar.StatementException;
import com.talbetor.jmx.RemoteConnection;
import com.talbetor.mbeans.client.ServerLinkSessionMXBean;
import com.talbetor.tutorial.SimpleServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.JMX;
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
 * A server, a ServerLinkLauncher ("linker", -du -dp) whose session MXBean the test reaches over
 * JMX, and two SimpleServers: one with a JMX port, linked by URL, and one with the launcher as Java
 * agent, linked by pid.
 */
public class ServerLinkLauncherTest {

    /**
     * Each child JVM must start, log in and link, so the whole class gets up to 300 seconds.
     */
    @ClassRule
    public static final Timeout timeout = Timeout.seconds(300);

    /**
     * Starts and stops the child processes, supplies free ports and the working directory, and
     * polls with waitFor.
     */
    private static LinksFixture fixture;
    private static String serverUrl;
    private static String simpleUrl;
    private static Process agented;
    private static JMXConnector linkerAgent;
    /**
     * A proxy to the linker's session. Every evaluate runs a command in that session on the
     * server, and the shell it switches to persists between calls and between tests.
     */
    private static ServerLinkSessionMXBean session;

    @BeforeClass
    public static void start() throws Exception {
        fixture = new LinksFixture();
        serverUrl = "tcp://127.0.0.1:" + fixture.serverPort;
        final int simplePort = LinksFixture.freePort();
        simpleUrl = "service:jmx:rmi:///jndi/rmi://127.0.0.1:" + simplePort + "/jmxrmi";
        // The simple JVM opens an unauthenticated JMX port without SSL, so a link can reach it by
        // URL alone.
        fixture.start("simple", jmxPort(simplePort), "-Dcom.sun.management.jmxremote.authenticate=false",
                      "-Dcom.sun.management.jmxremote.ssl=false", SimpleServer.class.getName(), "2");

        // The jar holds only a manifest, whose Premain-Class is ServerLinkLauncher. The class
        // itself must come from the child JVM's class path.
        final File jar = new File(fixture.dir, "agent.jar");
        final Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Premain-Class", ServerLinkLauncher.class.getName());
        new JarOutputStream(new FileOutputStream(jar), manifest).close();
        // Gives the agent the server URL and user1's credentials, which it reads through the -pr
        // argument below.
        final File agentProps = new File(fixture.dir, "agent.properties");
        com.google.common.io.Files.write("talbetor.url=" + serverUrl + "\ntalbetor.username=user1\ntalbetor.password=secret\n",
                                         agentProps, StandardCharsets.UTF_8);
        // The text after "=" in -javaagent is the agent's argument string, here "-pr" followed by
        // the properties file. Its pid is kept for the link-by-pid test.
        agented = fixture.start("agented", "-javaagent:" + jar + "=-pr " + agentProps, SimpleServer.class.getName(), "2");

        final int linkerPort = LinksFixture.freePort();
        fixture.start("linker", jmxPort(linkerPort), "-Dcom.sun.management.jmxremote.authenticate=false",
                      "-Dcom.sun.management.jmxremote.ssl=false", ServerLinkLauncher.class.getName(),
                      "-s", serverUrl, "-u", "user1", "-p", "secret", "-du", "-dp", "-cl");
        // The connect can succeed only once the linker JVM has opened its JMX port; until then
        // waitFor keeps calling it.
        linkerAgent = fixture.waitFor(new Callable<JMXConnector>() {
            public JMXConnector call() throws Exception {
                return JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + linkerPort + "/jmxrmi"));
            }
        });
        session = JMX.newMXBeanProxy(linkerAgent.getMBeanServerConnection(), new ObjectName("com.talbetor.client:name=ServerLinkSession"), ServerLinkSessionMXBean.class);
        // A 42 in the output shows that the linker is logged in and its session runs statements on
        // the server; no test starts before that.
        awaitOutput("print(6 * 7)", "42");
    }

    private static String jmxPort(final int port) {
        return "-Dcom.sun.management.jmxremote.port=" + port;
    }

    @AfterClass
    public static void stop() throws Exception {
        // Both checks allow for a startServer that failed before setting these fields.
        if (linkerAgent != null)
            linkerAgent.close();
        if (fixture != null)
            fixture.stop();
    }

    /**
     * Evaluates the input on the server in the linker's session until its output holds the text.
     */
    private static String awaitOutput(final String input, final String text) throws Exception {
        return fixture.waitFor(new Callable<String>() {
            public String call() throws Exception {
                final String out = session.evaluate(input);
                // Returning null tells waitFor to try again, so the command is re-sent until its
                // output contains the text.
                return out.contains(text) ? out : null;
            }
        });
    }

    /**
     * The MBeanServer name in "ServerLink for URL "…" as MBeanServer "byurl-1" started at …".
     */
    private static String serverName(final String started) {
        // Captures the quoted name; for the example in the comment above, the result is byurl-1.
        final Matcher matcher = Pattern.compile("as MBeanServer \"([^\"]+)\"").matcher(started);
        assertTrue(started, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void serverSeesTheLinkedJvmsMBeans() throws Exception {
        // Switches the session to the MBean shell, whose ls paths the next lines list.
        session.evaluate("mbs");
        // The launcher's own JVM, and the one that runs it as Java agent
        awaitOutput("ls /MBeanServers/ServerLinks/*/com.talbetor.client", "ServerLinkSession");
        // TalbeTorTest MBeans come from SimpleServer, here through the agented JVM's link.
        awaitOutput("ls /MBeanServers/ServerLinks/*/com.talbetor", "TalbeTorTest");
    }

    @Test
    public void linksByUrlAndPidShowSimpleAlertsAndTheirNotifications() throws Exception {
        // Each start call returns the started message that serverName parses; the agented
        // process's pid is narrowed to int for the call.
        for (final String started : new String[] { session.startServerLinkByUrl(simpleUrl, "byurl"),
                                                   session.startServerLinkByPid((int) agented.pid(), "bypid") }) {
            final String name = serverName(started);
            // Returns to the statement shell so that print and MBeanServerAdmin can be evaluated.
            session.evaluate("talbetor");
            final String mbeans = session.evaluate(String.format("print(MBeanServerAdmin.getServer(\"%s\").getMBeans(\"com.talbetor:*\"))", name));
            assertTrue(mbeans, mbeans.contains("com.talbetor:name=MBean1,type=TalbeTorTest"));

            session.evaluate("mbs");
            // One MBean name per link: the shell keeps one notification context per object name
            final String mbean = String.format("/MBeanServers/Group/All/%s/com.talbetor/TalbeTorTest/MBean%s", name, name.startsWith("byurl") ? 0 : 1);
            final String subscribed = session.evaluate("subscribe " + mbean);
            assertTrue(subscribed, subscribed.contains("Subcribed to MBean"));
            // Succeeds once SimpleServer has sent an alert that reached the subscribed MBean's
            // notification listing.
            awaitOutput("cat " + mbean + "/Notifications/*", "TalbeTorTest [Alert sent at");
        }
    }

    @Test
    public void remoteShellRunsStatementsAndTheMBeanShell() throws Exception {
        // -sh makes the launcher read shell commands from its standard input.
        final Process shell = fixture.start("shell", ClientProxyLauncher.class.getName(), "-s", serverUrl, "-u", "user1", "-p", "secret", "-sh");
        shell.getOutputStream().write(("print(6 * 7)\nmbs\nls /\ncd /MBeanServers/Servers/platform/java.lang/Runtime\npwd\n"
                                       + "cat Attributes/SpecVersion\ncat Attributes/Nope\nexit\n").getBytes(StandardCharsets.UTF_8));
        // Closing stdin ends the input after "exit", so the process cannot block waiting for more.
        shell.getOutputStream().close();
        assertTrue(shell.waitFor(60, TimeUnit.SECONDS));
        // The test expects exit code 1 after "exit".
        assertEquals(1, shell.exitValue());
        final String out = fixture.output("shell");
        assertTrue(out, out.contains("TalbeTor> print(6 * 7)\n42"));
        assertTrue(out, out.contains("MBeanShell> ls /\nLaunchers\nMBeanServerGroups\nMBeanServers\n"));
        assertTrue(out, out.contains("MBeanShell> pwd\n/MBeanServers/Servers/platform/java.lang/Runtime\n"));
        assertTrue(out, out.contains("MBeanShell> cat Attributes/SpecVersion\n" + System.getProperty("java.specification.version") + "\n"));
        // An attribute the MBean lacks gives the shell's "No match" message rather than an
        // exception.
        assertTrue(out, out.contains("MBeanShell> cat Attributes/Nope\ncat: Nope: No match.\n"));
    }

    @Test
    public void stoppingAServerLinkRemovesItFromBothSides() throws Exception {
        final String name = serverName(session.startServerLinkByUrl(simpleUrl, "stopme"));
        session.evaluate("talbetor");
        // The link counts as up once the server's mbeanServers list shows its quoted name.
        awaitOutput("print(mbeanServers)", '"' + name + '"');

        // The ObjectName pattern Dynamic-<name>* picks this link's MBean. Passing "yes" to
        // stopServerLink is the confirmation it is called with here.
        final String stop = String.format("print(system.getMBeans(\"com.talbetor.serverlinks:type=ServerLinks,name=Dynamic-%s*\")[0].stopServerLink(\"yes\"))", name);
        assertTrue(session.evaluate(stop).contains("stopped at"));
        fixture.waitFor(new Callable<Object>() {
            public Object call() throws Exception {
                // Returns null, so waitFor retries, while the server still lists the name or the
                // linker's output doesn't yet show the connector being removed. The link is gone
                // only when both sides agree.
                return session.evaluate("print(mbeanServers)").contains('"' + name + '"')
                       || !fixture.output("linker").contains("Removing connector \"ServerLinkConnector-user1-" + name + "-") ? null : Boolean.TRUE;
            }
        });
    }

    @Test
    public void failedAgentLookupIsTriedAgainOnTheNextConnect() throws Exception {
        // The link client's connection to an agent-mode server whose registry lookup fails.
        final String url = "service:jmx:rmi:///jndi/rmi://127.0.0.1:" + LinksFixture.freePort() + "/jmxrmi";
        // Points at a free port where nothing listens, so every registry lookup fails.
        final RemoteConnection conn = new RemoteConnection(null, "agent", url, new JMXServiceURL(url), true, false);
        // Two attempts show that the second connect also raises StatementException instead of
        // returning. An AssertionError from fail is not a StatementException, so it isn't caught
        // here.
        for (int i = 0; i < 2; i++) {
            try {
                conn.connect();
                fail("Connect " + i + " ended without a connection or an error");
            } catch (StatementException e) {
                // the lookup failed again
            }
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // The same launcher as the linker, but with a wrong password; it is expected to exit on
        // its own.
        final Process wrong = fixture.start("wrong", ServerLinkLauncher.class.getName(), "-s", serverUrl, "-u", "user1", "-p", "wrong", "-cl");
        assertTrue(wrong.waitFor(60, TimeUnit.SECONDS));
        assertEquals(1, wrong.exitValue());
        final String out = fixture.output("wrong");
        assertTrue(out, out.contains("Authentication for user1 failed"));
        // Both strings are checked, so output that reports a failure and then a later success
        // still fails the test.
        assertFalse(out, out.contains("Authentication succeeded"));
    }
}
