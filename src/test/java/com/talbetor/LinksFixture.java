package com.talbetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.talbetor.util.LoadData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * A TalbeTor server in its own JVM on database talbetor_links (.ci/setup-links.sh) or the one
 * given, seeded by LoadData when it has no users, with free ports in a properties file of its own;
 * more child JVMs on this test's class path, each with its output and log in the fixture's directory.
 */
public class LinksFixture {

    /**
     * Each fixture gets its own temporary directory for the properties file, the host key, and
     * each child's output file and temporary directory.
     */
    public final File dir = Files.createTempDir();
    public final File propFile = new File(this.dir, "talbetor.properties");
    public final int serverPort;
    public final int sshPort;
    private final List<Process> processes = Lists.newArrayList();
    public final Process server;

    public LinksFixture(final String... serverArgs) throws Exception {
        this("talbetor_links", serverArgs);
    }

    public LinksFixture(final String database, final String[] serverArgs) throws Exception {
        final Properties props = new Properties();
        // This is a relative path, so it resolves against the working directory; the tests must
        // run from the project root.
        final FileInputStream in = new FileInputStream("src/main/resources/talbetor.properties");
        props.load(in);
        in.close();
        // Both ports are chosen before the file is written because the server reads them only from
        // that file.
        this.serverPort = freePort();
        this.sshPort = freePort();
        props.setProperty("dbms.name", database);
        props.setProperty("talbetor.server.port", String.valueOf(this.serverPort));
        props.setProperty("sshd.port.number", String.valueOf(this.sshPort));
        // The host key goes in the fixture directory so fixtures never share one.
        props.setProperty("sshd.hostkey.file", new File(this.dir, "hostkey.ser").getPath());
        final FileOutputStream out = new FileOutputStream(this.propFile);
        props.store(out, null);
        out.close();

        // Also when a timeout ends the test class before its @AfterClass
        Runtime.getRuntime().addShutdownHook(new Thread(() -> this.processes.forEach(Process::destroyForcibly)));

        // LoadData runs only when the users table is empty, and the server starts only after
        // LoadData exits with 0.
        if (!hasUsers(props))
            assertEquals(0, start("loaddata", LoadData.class.getName(), "x", this.propFile.getPath()).waitFor());

        final List<String> args = Lists.newArrayList(TalbeTorServer.class.getName(), "-pr", this.propFile.getPath());
        args.addAll(Arrays.asList(serverArgs));
        this.server = start("server", args.toArray(new String[args.size()]));
        // The constructor returns once the server accepts a connection, or it fails when the
        // server ends or the wait runs out.
        awaitPort(this.serverPort);
    }

    /**
     * count(*) always yields one row, so next() is unchecked; a missing users table throws instead
     * of returning false.
     */
    private static boolean hasUsers(final Properties props) throws Exception {
        final String url = String.format("jdbc:postgresql://%s/%s", props.getProperty("dbms.host"), props.getProperty("dbms.name"));
        final Connection conn = DriverManager.getConnection(url, props.getProperty("dbms.pool.username"), props.getProperty("dbms.pool.password"));
        try {
            final ResultSet rs = conn.createStatement().executeQuery("SELECT count(*) FROM users");
            rs.next();
            return rs.getInt(1) > 0;
        } finally {
            conn.close();
        }
    }

    public static int freePort() throws Exception {
        // Port 0 lets the system choose a port; the socket is closed again so a child can bind the
        // number.
        final ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    /**
     * Starts java with the JVM options, main class and arguments given, e.g. ("-Dx=1", "a.Main", "arg").
     */
    public Process start(final String name, final String... args) throws Exception {
        // Children run the same java and class path as the test; the loopback RMI host name keeps
        // JMX stubs reachable at 127.0.0.1.
        final List<String> command = Lists.newArrayList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                                        "-cp", System.getProperty("java.class.path"),
                                                        "-Djava.io.tmpdir=" + new File(this.dir, name).getPath(),
                                                        "-Djava.rmi.server.hostname=127.0.0.1");
        command.addAll(Arrays.asList(args));
        // Creating the directory before start makes the child's java.io.tmpdir exist.
        new File(this.dir, name).mkdirs();
        // stderr is merged into name.out, and reusing a name truncates the earlier output.
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(this.dir, name + ".out")).start();
        // Registered so stop() and the shutdown hook destroy it.
        this.processes.add(process);
        return process;
    }

    public String output(final String name) throws Exception {
        return Files.toString(new File(this.dir, name + ".out"), StandardCharsets.UTF_8);
    }

    public void awaitPort(final int port) throws Exception {
        waitFor(new Callable<Object>() {
            public Object call() throws Exception {
                // The connection is refused until the port listens; the exception makes waitFor
                // retry.
                new Socket("127.0.0.1", port).close();
                return Boolean.TRUE;
            }
        });
    }

    /**
     * Calls until a non-null answer, for at most a minute; the server ending fails the wait.
     */
    public <T> T waitFor(final Callable<T> probe) throws Exception {
        Exception last = null;
        // 300 tries with a 200 ms sleep is at least 60 s, plus the time the probes take.
        for (int i = 0; i < 300; i++) {
            // This is checked before each probe so a dead server fails at once instead of after
            // the timeout; server must already be set.
            if (!this.server.isAlive())
                fail("The server ended; see " + this.dir);
            try {
                final T answer = probe.call();
                if (answer != null)
                    return answer;
            } catch (Exception e) {
                // Only the latest failure is kept, as the cause of the timeout error.
                last = e;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("Timed out; see " + this.dir, last);
    }

    public void stop() throws Exception {
        // Already-ended processes are included; each is waited for so none outlives stop().
        for (final Process p : this.processes)
            p.destroyForcibly().waitFor();
    }
}
