package com.talbetor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.common.io.Resources;
import com.talbetor.util.LoadData;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LoadData seeds a fresh PostgreSQL database from schema.sql, then each TalbeTorServer start runs
 * in its own JVM with the console shell (-sh) reading the typed statements from standard input.
 */
public class TalbeTorServerTest {

    /**
     * This database is dropped and recreated each time the class runs.
     */
    private static final String DB = "talbetor_test";
    private static String propFile = null;

    @BeforeClass
    public static void seed() throws Exception {
        // The properties must be a plain file on the class path, since its path is handed to each
        // child.
        propFile = new File(TalbeTorServerTest.class.getResource("/talbetor.properties").toURI()).getPath();
        final Properties props = new Properties();
        final FileInputStream in = new FileInputStream(propFile);
        props.load(in);
        in.close();

        final String url = "jdbc:postgresql://" + props.getProperty("dbms.host") + "/";
        final String user = props.getProperty("dbms.pool.username");
        final String password = props.getProperty("dbms.pool.password");
        // Dropping and creating go through the configured database because a connection cannot
        // drop its own database.
        try (Connection conn = DriverManager.getConnection(url + props.getProperty("dbms.name"), user, password);
             Statement stmt = conn.createStatement()) {
            // WITH (FORCE) also ends other sessions still on the test database.
            stmt.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
            stmt.execute("CREATE DATABASE " + DB);
        }
        try (Connection conn = DriverManager.getConnection(url + DB, user, password);
             Statement stmt = conn.createStatement()) {
            // The whole schema.sql is sent as one execute.
            stmt.execute(Resources.toString(Resources.getResource("schema.sql"), Charsets.UTF_8));
        }

        // Seeding types no lines and its output is not checked.
        run(LoadData.class, Lists.<String>newArrayList());
    }

    /**
     * Runs mainClass -pr talbetor.properties args against the test database, typing the lines;
     * stops the process once it has exited or its console has prompted for the line after them.
     */
    private static String run(final Class<?> mainClass, final List<String> lines, final String... args) throws Exception {
        // A fresh port for each run, so successive server JVMs never need the same one.
        final ServerSocket socket = new ServerSocket(0);
        final int port = socket.getLocalPort();
        socket.close();

        final List<String> cmd = Lists.newArrayList(System.getProperty("java.home") + "/bin/java",
                                                    "-cp", System.getProperty("java.class.path"),
                                                    "-Ddbms.name=" + DB,
                                                    "-Dtalbetor.server.port=" + port,
                                                    mainClass.getName(), "-pr", propFile);
        cmd.addAll(Arrays.asList(args));
        final File out = File.createTempFile("talbetor-server", ".out");
        out.deleteOnExit();
        final Process process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
        final OutputStream stdin = process.getOutputStream();
        for (final String line : lines)
            stdin.write((line + "\n").getBytes(Charsets.UTF_8));
        // Closing stdin lets the console see the end of input after the last typed line.
        stdin.close();

        final long end = System.currentTimeMillis() + 90000;
        while (!process.waitFor(200, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            // With -1 the trailing empty part is kept, so k prompts give k + 1 parts; for 2 lines
            // this breaks at 4 parts, the third prompt.
            if (Files.toString(out, Charsets.UTF_8).split("TalbeTor> ", -1).length > lines.size() + 1)
                break;
        }
        // The process is killed either way, and its output is read only after it has ended.
        process.destroyForcibly().waitFor();
        return Files.toString(out, Charsets.UTF_8);
    }

    static String console(final String user, final String password, final String... stmts) throws Exception {
        return run(TalbeTorServer.class, Arrays.asList(stmts), "-sh", "-u", user, "-p", password);
    }

    @Test
    public void consoleRunsStatementsOfSeededUser() throws Exception {
        final String out = console("user1", "secret",
                                   "out.println(sudo.hasGroup(\"group2\"));",
                                   "out.println(sudo.hasUser(\"user1b\"));",
                                   "x = 6 * 7;",
                                   "x = ;",
                                   "out.println(\"after \" + x);");
        assertTrue(out, out.contains("TalbeTor> out.println(sudo.hasGroup(\"group2\"));\ntrue"));
        assertTrue(out, out.contains("TalbeTor> out.println(sudo.hasUser(\"user1b\"));\ntrue"));
        // "x = ;" is the syntax error; the console goes on and x keeps 42.
        assertTrue(out, out.contains("Syntax error"));
        assertTrue(out, out.contains("after 42"));
    }

    @Test
    public void wrongPasswordGetsNoConsole() throws Exception {
        final String out = console("user1", "wrong", "out.println(1);");
        assertTrue(out, out.contains("Invalid username/password"));
        // No prompt at all means login failed before the console started.
        assertFalse(out, out.contains("TalbeTor>"));
    }

    @Test
    public void usersGroupsVariablesAndUrlsSurviveRestart() throws Exception {
        // Each console call starts a new server JVM, so later calls see only what was persisted.
        console("user1", "secret",
                "sudo.newGroup(\"gamma\", \"com.example.gamma\");",
                "sudo.newUser(\"user7\", \"pw7\", \"gamma\", false, \"user7@\", \"user7@mail.example\");",
                "kept = \"kept value\";",
                "vars.setPersisted(\"kept\", true);",
                "gone = \"gone value\";",
                "vars.setPersisted(\"gone\", false);",
                "s = MBeanServerAdmin.newServer(\"srv1\", \"service:jmx:rmi:///jndi/rmi://localhost:9998/jmxrmi\");",
                "s.setUrl(\"service:jmx:rmi:///jndi/rmi://localhost:9997/jmxrmi\");");

        String out = console("user7", "pw7", "out.println(user);");
        assertTrue(out, out.contains("User \"user7\""));

        // kept was marked persisted and gone was not; the URL change must also persist.
        out = console("user1", "secret",
                      "out.println(kept);",
                      "out.println(gone);",
                      "out.println(MBeanServerAdmin.getServer(\"srv1\").getUrl());",
                      "sudo.deleteUser(\"user7\");",
                      "sudo.deleteGroup(\"gamma\");");
        assertTrue(out, out.contains("kept value"));
        assertTrue(out, out.contains("Undefined variable \"gone\""));
        assertTrue(out, out.contains("rmi://localhost:9997/jmxrmi"));

        // A last restart checks that the deletions persisted too.
        out = console("user1", "secret", "out.println(sudo.hasUser(\"user7\"));", "out.println(sudo.hasGroup(\"gamma\"));");
        assertTrue(out, out.contains("hasUser(\"user7\"));\nfalse"));
        assertTrue(out, out.contains("hasGroup(\"gamma\"));\nfalse"));
    }
}
