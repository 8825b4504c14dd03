package com.talbetor.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talbetor.LinksFixture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.sshd.ClientChannel;
import org.apache.sshd.ClientSession;
import org.apache.sshd.SshClient;
import org.apache.sshd.client.channel.ChannelShell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * TalbeTorServer -ssh; an SSH client logs in with the user's password and types into the console
 * that a new JVM runs for the login.
 */
public class SshShellTest {

    @ClassRule
    public static final Timeout timeout = Timeout.seconds(180);

    private static LinksFixture fixture;
    private static SshClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        // The fixture is expected to expose fixture.sshPort; waiting for it below keeps the client
        // from connecting before the server listens.
        fixture = new LinksFixture("-ssh");
        fixture.awaitPort(fixture.sshPort);
        client = SshClient.setUpDefaultClient();
        client.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (client != null)
            client.stop();
        if (fixture != null)
            fixture.stop();
    }

    /**
     * Logs in, types the input and returns the output once the session has closed, then its exit
     * status.
     */
    private static String[] login(final String user, final String input) throws Exception {
        final ClientSession session = client.connect("127.0.0.1", fixture.sshPort).await().getSession();
        assertTrue(session.authPassword(user, "secret").await().isSuccess());
        final ChannelShell channel = session.createShellChannel();
        // Without a PTY the output is a plain stream. Carriage returns are still stripped below.
        channel.setUsePty(false);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All input is supplied at once; the final "exit" ends the session so the channel closes.
        channel.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        channel.setOut(out);
        channel.setErr(out);
        channel.open().await();
        // Waits up to 120 s for the channel to close; the exit status is read only after that.
        channel.waitFor(ClientChannel.CLOSED, 120000);
        session.close(false);
        // With no exit status received, String.valueOf gives "null", which fails an equality check
        // against "0".
        return new String[] { out.toString("UTF-8").replace("\r", ""), String.valueOf(channel.getExitStatus()) };
    }

    @Test
    public void user1RunsStatementsAndTheSessionEnds() throws Exception {
        final String[] result = login("user1", "print(6 * 7)\nprint(user)\nexit\n");
        assertTrue(result[0], result[0].contains("TalbeTor> print(6 * 7)\n42"));
        assertTrue(result[0], result[0].contains("User \"user1\""));
        assertEquals("0", result[1]);
        // The login's JVM has gone with its session.
        Thread.sleep(1000);
        // A process without a visible command line counts as "" and never matches.
        assertFalse(ProcessHandle.current().descendants().anyMatch(p -> p.info().commandLine().orElse("").contains("com.talbetor.jmx.CommandLine")));
    }

    @Test
    public void wrongPasswordAndUnknownLoginAreRefused() throws Exception {
        // One case is a known user with a wrong password, the other an unknown user with a
        // password that works for user1.
        for (final String[] login : new String[][] { { "user1", "wrong" }, { "nobody", "secret" } }) {
            final ClientSession session = client.connect("127.0.0.1", fixture.sshPort).await().getSession();
            assertFalse(login[0], session.authPassword(login[0], login[1]).await().isSuccess());
            session.close(false);
        }
    }
}
