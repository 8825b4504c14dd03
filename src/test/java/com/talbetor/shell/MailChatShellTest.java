/*
 * Starts a TalbeTorServer child JVM with -imap and -xmpp against the talbetor_test database. Its
 * output goes to a temporary log file. startServer prepares first: it seeds the data, loads
 * talbetor.properties, which also configures the JavaMail Session, gives user1 a full JID and
 * empties user1's mailbox. The tests then act as user1, mailing statements to the shell's address
 * or chatting with its XMPP account. They check the results by polling user1's inbox, the shell's
 * inbox, the log or the chat replies. Each polling helper tries about once a second for up to 60
 * seconds and then asserts.
 */
package com.talbetor.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.talbetor.TalbeTorServer;
import com.talbetor.TalbeTorServerTest;
import com.talbetor.shellobjects.Beacon;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TalbeTorServer -imap -xmpp in a child JVM, on the mail and chat servers that
 * .ci/setup-mailchat.sh starts; user1 (LoadData) mails and chats with it.
 */
public class MailChatShellTest {

    private static final String USER1_MAIL = "user1@mail.example";
    /**
     * Loaded once in startServer; it supplies the mail, XMPP and database settings that every
     * helper reads.
     */
    private static final Properties settings = new Properties();
    private static Session mail = null;
    private static Process server = null;
    private static File log = null;

    @BeforeClass
    public static void startServer() throws Exception {
        // Seeds the talbetor_test database with LoadData's users before the JID is changed below.
        TalbeTorServerTest.seed();
        final String propFile = new File(MailChatShellTest.class.getResource("/talbetor.properties").toURI()).getPath();
        final FileInputStream in = new FileInputStream(propFile);
        settings.load(in);
        in.close();
        // The JavaMail Session is built from the same properties, so IMAP and SMTP hosts come from
        // talbetor.properties.
        mail = Session.getInstance(settings);

        // LoadData's JIDs are prefixes ("user1@"); the chat shell looks users up by full JID.
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://" + settings.getProperty("dbms.host") + "/talbetor_test",
                                                          settings.getProperty("dbms.pool.username"), settings.getProperty("dbms.pool.password"));
             PreparedStatement stmt = conn.prepareStatement("UPDATE users SET jid = ? WHERE name = ?")) {
            // The chat shell looks users up by full JID, so user1's JID becomes user1@ followed by
            // the XMPP host.
            stmt.setString(1, "user1@" + settings.getProperty("xmpp.host"));
            stmt.setString(2, "user1");
            stmt.executeUpdate();
        }
        // Empties user1's inbox first, so a reply found later comes from this run and not an
        // earlier one.
        clearInbox(USER1_MAIL, "secret");

        // Binding port 0 picks a free port for the child server, which binds it after the socket
        // is closed.
        final ServerSocket socket = new ServerSocket(0);
        final int port = socket.getLocalPort();
        socket.close();
        log = File.createTempFile("talbetor-mailchat", ".out");
        log.deleteOnExit();
        // The child uses this JVM's class path. The -D options choose the test database and port,
        // -pr points at the same properties file, and all output goes to the log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                                    "-Ddbms.name=talbetor_test", "-Dtalbetor.server.port=" + port,
                                    TalbeTorServer.class.getName(), "-pr", propFile, "-cl", "-imap", "-xmpp")
                .redirectErrorStream(true).redirectOutput(log).start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Kills the child JVM and waits for it to end before the class finishes.
        if (server != null)
            server.destroyForcibly().waitFor();
    }

    private static Folder openInbox(final String user, final String password) throws Exception {
        final Store store = mail.getStore("imaps");
        // Logs in over IMAPS to the host named imap.host.name.
        store.connect(settings.getProperty("imap.host.name"), user, password);
        final Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_WRITE);
        return inbox;
    }

    private static void clearInbox(final String user, final String password) throws Exception {
        final Folder inbox = openInbox(user, password);
        for (final Message msg : inbox.getMessages())
            msg.setFlag(Flags.Flag.DELETED, true);
        // close(true) expunges the messages flagged as deleted above.
        inbox.close(true);
        inbox.getStore().close();
    }

    private static void send(final String from, final String subject, final Object content, final String type) throws Exception {
        final MimeMessage msg = new MimeMessage(mail);
        msg.setFrom(new InternetAddress(from));
        // Every message goes to the shell's own mail account, so the From address decides which
        // user the shell acts for.
        msg.setRecipient(Message.RecipientType.TO, new InternetAddress(settings.getProperty("imap.user.name")));
        msg.setSubject(subject);
        msg.setContent(content, type);
        Transport.send(msg);
    }

    /** Waits for the shell's inbox to be empty, which it is once the shell has deleted the mail. */
    private static void awaitShellInboxEmpty() throws Exception {
        // Starts at -1 so the loop always checks at least once. It stops early once the count
        // reaches 0, and otherwise after 60 checks.
        int count = -1;
        for (int i = 0; i < 60 && count != 0; i++) {
            Thread.sleep(1000);
            final Folder inbox = openInbox(settings.getProperty("imap.user.name"), settings.getProperty("imap.user.password"));
            count = inbox.getMessageCount();
            inbox.getStore().close();
        }
        assertEquals(0, count);
    }

    private static void awaitLog(final String text) throws Exception {
        // Rereads the whole log each second, so text written at any time since the server started
        // counts.
        for (int i = 0; i < 60 && !Files.toString(log, Charsets.UTF_8).contains(text); i++)
            Thread.sleep(1000);
        assertTrue(text, Files.toString(log, Charsets.UTF_8).contains(text));
    }

    /** Sends each line as user in one chat with the shell's account, returning the replies. */
    private static List<String> chat(final String user, final String password, final String... lines) throws Exception {
        final String host = settings.getProperty("xmpp.host");
        final XMPPConnection conn = new XMPPConnection(host);
        conn.connect();
        conn.login(user, password, "test");
        final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
        // The chat partner is the shell's account on the same host. Messages without a body are
        // skipped, so only text replies are queued.
        final Chat chat = conn.getChatManager().createChat(settings.getProperty("xmpp.username") + "@" + host, new MessageListener() {
            @Override
            public void processMessage(final Chat chat, final org.jivesoftware.smack.packet.Message msg) {
                if (msg.getBody() != null)
                    replies.add(msg.getBody());
            }
        });
        final List<String> result = Lists.newArrayList();
        for (final String line : lines) {
            chat.sendMessage(line);
            // Waits up to 60 seconds for one reply per line; a missing reply becomes null in the
            // result rather than an exception.
            result.add(replies.poll(60, TimeUnit.SECONDS));
        }
        conn.disconnect();
        return result;
    }

    @Test
    public void mailedStatementIsAnsweredAndDeleted() throws Exception {
        // The statement is the subject; the plain-text body is left empty.
        send(USER1_MAIL, "out.println(6 * 7)", "", "text/plain");
        String reply = null;
        // Polls user1's inbox for the reply, whose subject is "Re: " plus the statement's subject.
        for (int i = 0; i < 60 && reply == null; i++) {
            Thread.sleep(1000);
            final Folder inbox = openInbox(USER1_MAIL, "secret");
            for (final Message msg : inbox.getMessages())
                if (msg.getSubject().equals("Re: out.println(6 * 7)"))
                    reply = (String) msg.getContent();
            inbox.getStore().close();
        }
        // Removes carriage returns so the check works whether the reply uses CRLF or LF line ends.
        assertTrue(reply, reply.replace("\r", "").contains("Results:\n\n42"));
        awaitShellInboxEmpty();
    }

    @Test
    public void mailWithoutPlainTextIsDeleted() throws Exception {
        // The mail has only an HTML body; the test expects the shell to still parse its subject
        // and then delete it.
        send(USER1_MAIL, "((", "<p>out.println(1)</p>", "text/html");
        awaitLog("Attempting to parse subject: ((");
        awaitShellInboxEmpty();
    }

    @Test
    public void chatRunsStatementsAndMBeanShell() throws Exception {
        // One reply per line: 0 for the print, 1 for "mbs", 2 for "ls /", 3 for "shell", and 4 for
        // "jt", which is not checked.
        final List<String> replies = chat("user1", "secret", "out.println(6 * 7)", "mbs", "ls /", "shell", "jt");
        assertEquals("42", replies.get(0).trim());
        assertTrue(replies.get(2), replies.get(2).contains("Beacons") && replies.get(2).contains("MBeanServers"));
        assertEquals("Current shell MBeanShell", replies.get(3));
    }

    @Test
    public void beaconAccountCanLogIn() throws Exception {
        // The current time makes the beacon name unique, so repeated runs do not collide with an
        // existing account.
        final String name = "b" + System.currentTimeMillis();
        final List<String> replies = chat("user1", "secret", "out.println(BeaconAdmin.newBeacon(\"" + name + "\", \"pw\"));");
        // The created beacon is expected under the com.example.alpha. prefix, here followed by the
        // name.
        assertTrue(replies.get(0), replies.get(0).contains("com.example.alpha." + name));
        // The beacon MXBean's asJson leaves the account password out.
        assertFalse(new Beacon().asJson().contains("password"));

        final XMPPConnection beacon = new XMPPConnection(settings.getProperty("xmpp.host"));
        beacon.connect();
        // Logs in with the password given to newBeacon, which proves the account exists on the
        // chat server.
        beacon.login("com.example.alpha." + name, "pw", "test");
        assertTrue(beacon.isAuthenticated());
        beacon.disconnect();

        // After deleteBeacon, hasBeacon must print false.
        assertEquals("false", chat("user1", "secret", "{ BeaconAdmin.deleteBeacon(\"" + name + "\"); out.println(BeaconAdmin.hasBeacon(\"" + name + "\")); }").get(0).trim());

        // A disconnected beacon is deleted too.
        final String other = name + "d";
        // The second beacon is disconnected before deleteBeacon; hasBeacon must still print false.
        assertEquals("false", chat("user1", "secret", "{ BeaconAdmin.newBeacon(\"" + other + "\", \"pw\").disconnect(); BeaconAdmin.deleteBeacon(\"" + other
                                                      + "\"); out.println(BeaconAdmin.hasBeacon(\"" + other + "\")); }").get(0).trim());
    }

    @Test
    public void unknownSenderAndJidAreRefused() throws Exception {
        send("stranger@mail.example", "out.println(5)", "", "text/plain");
        // The shell logs an unknown sender and is expected to delete the mail without replying.
        awaitLog("Unknown sender of email:\n ReplyTo: stranger@mail.example");
        awaitShellInboxEmpty();

        final List<String> replies = chat(settings.getProperty("xmpp.admin.username"), settings.getProperty("xmpp.admin.password"), "out.println(5)");
        // The admin account can log in to the chat server but matches no user; the shell's reply
        // quotes the full JID, including the "test" resource used at login.
        assertEquals("Unknown user: " + settings.getProperty("xmpp.admin.username") + "@" + settings.getProperty("xmpp.host") + "/test", replies.get(0));
    }
}
