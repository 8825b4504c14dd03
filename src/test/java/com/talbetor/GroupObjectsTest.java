package com.talbetor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The group's objects typed in user1's console, several through their MXBeans on the "system"
 * server; the second console (a restart) finds what the first stored.
 */
public class GroupObjectsTest {

    /**
     * Already quoted, so it can be pasted into console statements as a string literal.
     */
    private static final String URL = "\"service:jmx:rmi:///jndi/rmi://127.0.0.1:9998/jmxrmi\"";

    @BeforeClass
    public static void seed() throws Exception {
        TalbeTorServerTest.seed();
    }

    /**
     * Runs the statements in a new console for user1 and requires every text in its output; the
     * output is returned so a caller can check that something is absent.
     */
    private static String check(final String[] stmts, final String... texts) throws Exception {
        final String out = TalbeTorServerTest.console("user1", "secret", stmts);
        for (final String text : texts)
            assertTrue(out, out.contains(text));
        return out;
    }

    private static String[] stmts(final String... stmts) {
        return stmts;
    }

    @Test
    public void mbeanServers() throws Exception {
        // Each name is created twice to get the "already exists" reply; "bad url" and the
        // read-only "system" server must be refused.
        check(stmts("s = MBeanServerAdmin.newServer(\"srvA\", " + URL + ");", "MBeanServerAdmin.newServer(\"srvA\", " + URL + ");",
                    "MBeanServerAdmin.newServer(\"srvB\", \"bad url\");", "s.setFilter(\"Verbose = false\");",
                    "system.setUrl(" + URL + ");", "out.println(platform.getMBeans(\"java.lang:*\", \"Verbose = false\"));",
                    "out.println(platform.getMemoryPoolMBeans());",
                    "m = system.getMBean(\"com.talbetor.mbeanservers:*,name=MBeanServerAdmin\");",
                    "out.println(m.newServer(\"srvC\", \"service:jmx:rmi:///jndi/rmi://127.0.0.1:9997/jmxrmi\", \"x\"));"),
              "MBeanServer \"srvA\" already exists.", "Invalid JMX service url: bad url",
              "MBeanServer \"system\" is read-only.", "java.lang:type=Memory [platform]", "MBeanServer \"srvC\" [\"x\"] created.",
              "type=MemoryPool [platform]");
        // A second console finds srvA with its filter still set; "hasServer(...)\nfalse" relies on
        // each statement being echoed just before its output.
        check(stmts("out.println(MBeanServerAdmin.getServers());", "out.println(m.getObjectName());",
                    "MBeanServerAdmin.deleteServer(\"srvA\");", "out.println(MBeanServerAdmin.hasServer(\"srvA\"));"),
              "\"srvA\" [No client session] " + URL + " [Verbose = false]", "9997/jmxrmi\" [x]",
              "com.talbetor.mbeanservers:name=MBeanServerAdmin,type=Admin", "hasServer(\"srvA\"));\nfalse");
    }

    @Test
    public void serverGroups() throws Exception {
        // The "locals" lambda keeps only the "platform" server, and "sys" keeps only "system".
        check(stmts("g = MBeanServerGroupAdmin.newGroup(\"locals\");", "MBeanServerGroupAdmin.newGroup(\"locals\");",
                    "g.setLambda(\"#{MBeanServer s -> return s.getName() == \\\"platform\\\";}\");",
                    "out.println(g.getMBeans(\"java.lang:*\", \"Verbose = false\"));",
                    "out.println(groupMBeans.getMBeanServerGroupsAdminMBean().newGroup(\"sys\"));",
                    "gm = system.getMBean(\"com.talbetor.mbeanservergroups:*,name=sys\");",
                    "gm.setLambda(\"#{MBeanServer s -> return s.getName() == \\\"system\\\";}\");"),
              "MBeanServerGroup \"locals\" already exists.", "java.lang:type=Memory [platform]", "\"sys\" created.");
        // The group lambdas are stored and apply again in the new console.
        check(stmts("out.println(MBeanServerGroupAdmin.getGroup(\"locals\").getServers());",
                    "out.println(MBeanServerGroupAdmin.getGroup(\"sys\").getServers());"),
              "\"locals\").getServers());\n[0] MBeanServer \"platform\" [local]", "\"sys\").getServers());\n[0] MBeanServer \"system\" [local]");
    }

    @Test
    public void timers() throws Exception {
        // The 500 ms sleep gives the fired action time to write its output; an interval of 0 must
        // be refused.
        check(stmts("t = TimerAdmin.newTimer(\"tick\", true, 60, #{out.println(\"fired\");});", "t.fire();",
                    "System.sleepMillis(500);", "out.println(t.getOutput());", "TimerAdmin.newTimer(\"tick\");",
                    "t.setIntervalSecs(0);", "t.setIntervalSecs(30);", "t.setAction(#{out.println(\"changed\");});",
                    "out.println(groupMBeans.getTimerAdminMBean().newTimer(\"tock\", true, 45, \"#{return 1;}\"));",
                    "out.println(system.getMBean(\"com.talbetor.timers:*,name=tock\").resume());"),
              "output: [fired\\n]", "Timer \"tick\" already exists.", "Interval must be a positive",
              "Timer \"tock\" resumed.");
        // tick keeps the changed action and the 30 second interval and stays paused; tock runs
        // after resume with 45.
        check(stmts("out.println(timers);"), "\"changed\");\n\n} with interval: 30 secs is paused",
              "return 1;\n\n} with interval: 45 secs is running");
    }

    @Test
    public void notificationListeners() throws Exception {
        // ta is already watched from newListener, so addMBean(ta) reports "already present"; the
        // filter set afterwards passes only Timer.deleted.
        check(stmts("ta = groupMBeans.getTimerAdminMBean();",
                    "l = NotifListenerAdmin.newListener(\"onTimers\", #{Notification n, MBean m -> out.println(\"got \" + n.getType());}, ta);",
                    "TimerAdmin.newTimer(\"nt1\");", "System.sleepMillis(300);", "l.addMBean(ta);",
                    "l.setFilter(#{Notification n -> return n.getType() == \"Timer.deleted\";});",
                    "l.addMBeans(groupMBeans.getMBeanServerAdminMBean());",
                    "groupMBeans.getNotifListenerAdminMBean().newListener(\"spare\", \"#{Notification n, MBean m -> return;}\");",
                    "out.println(system.getMBean(\"com.talbetor.notifications:*,name=spare\").pause());"),
              "got Timer.created", "TimerAdmin,type=Admin\" already present.",
              "NotifListener \"spare\" paused.");
        // The count of 2 is ta plus the MBeanServerAdmin MBean; nt2's creation must not pass the
        // filter.
        final String out = check(stmts("l = NotifListenerAdmin.getListener(\"onTimers\");", "out.println(l.getMBeanCount());",
                                       "TimerAdmin.newTimer(\"nt2\");", "TimerAdmin.deleteTimer(\"nt2\");",
                                       "System.sleepMillis(300);", "out.println(l.getOutput());",
                                       "out.println(NotifListenerAdmin.getListener(\"spare\").isPaused());"),
                                 "getMBeanCount());\n2", "output: [got Timer.deleted\\n]", "isPaused());\ntrue");
        assertFalse(out, out.contains("got Timer.created"));
    }

    @Test
    public void linkAndProxyConfigs() throws Exception {
        check(stmts("c = ServerLinkConfigAdmin.newConfig(\"links1\");", "c.addServerLinkByName(\"jvmA\");",
                    "c.addServerLinkByUrl(" + URL + ", \"ident7\");", "c.addServerLinkByUrl(\"not a url\");",
                    "ServerLinkConfigAdmin.newConfig(\"links1\");",
                    "p = ClientProxyConfigAdmin.newConfig(\"proxies1\");", "p.addClientProxy(\"srvA\", 9100);",
                    "groupMBeans.getServerLinkConfigAdminMBean().newConfig(\"links2\");",
                    "out.println(system.getMBean(\"com.talbetor.serverlinks:*,name=links2\").addServerLinkByName(\"jvmB\"));",
                    "out.println(system.getMBean(\"com.talbetor.clientproxies:*,name=proxies1\").newClientProxy(\"srvA\", 9100));"),
              "Invalid JMX service url: not a url", "SessionConfigInfo \"links1\" already exists.",
              "ServerLink \"jvmB\" created.", "ClientProxy name/port already exists: srvA/9100");
        check(stmts("out.println(serverLinkConfigs);", "out.println(clientProxyConfigs);"),
              "links: [ServerLink by name: \"jvmA\"]\nServer url links: [ServerLink by  URL: " + URL + "]",
              "\"links2\"\nServer name links: [ServerLink by name: \"jvmB\"]", "[ClientProxy for \"srvA\" on port 9100]");
    }

    @Test
    public void logs() throws Exception {
        // At level Error, warn is dropped and error is kept; an unknown level name is refused;
        // after clearLog the size is 0.
        final String out = check(stmts("userLog.info(\"hello %s\", \"user\");", "TimerAdmin.newTimer(\"logt\");",
                                       "out.println(system.getMBean(\"com.talbetor.logging:type=User,name=user1\").getLogAsText());",
                                       "gl = groupMBeans.getUserGroupLoggingMBean();", "gl.setLogLevel(\"Error\");",
                                       "gl.setLogLevel(\"Nonsense\");", "groupLog.warn(\"dropped\");", "groupLog.error(\"kept\");",
                                       "out.println(gl.getLogAsText());", "gl.clearLog();", "out.println(gl.getLogSize());"),
                                 "INFO : hello user", "INFO : Timer \"logt\" created.", "Invalid LogLevel value: Nonsense",
                                 "ERROR : kept", "getLogSize());\n0");
        assertFalse(out, out.contains("WARN : dropped"));
    }
}
