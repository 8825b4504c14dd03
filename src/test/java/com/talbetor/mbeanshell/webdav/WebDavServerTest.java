package com.talbetor.mbeanshell.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;
import com.talbetor.LinksFixture;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A TalbeTor server on a fresh database seeded by LoadData and a `ClientProxyLauncher --webdav`
 * logged in to it as user1 (a superuser), each in its own JVM; the tests talk HTTP to the client's
 * web server.
 */
public class WebDavServerTest {
    private static final String PROPS = "src/main/resources/talbetor.properties";
    /**
     * Host, port and the talbetor credentials are fixed here instead of being read from the
     * properties file.
     */
    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/";
    private static final String DB = "talbetor_webdav";
    private static final HttpClient http = HttpClient.newHttpClient();
    private static Process server;
    private static Process client;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // The drop and create go through database talbetor because a connection cannot drop its
        // own database.
        try (Connection c = DriverManager.getConnection(URL + "talbetor", "talbetor", "talbetor");
             Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
            st.execute("CREATE DATABASE " + DB);
        }
        try (Connection c = DriverManager.getConnection(URL + DB, "talbetor", "talbetor");
             Statement st = c.createStatement()) {
            st.execute(Resources.toString(Resources.getResource("schema.sql"), Charsets.UTF_8));
        }
        // Seeding must exit with 0 before the server starts.
        assertEquals(0, java("-Ddbms.name=" + DB, "com.talbetor.util.LoadData", "-", PROPS).waitFor());
        final int serverPort = LinksFixture.freePort();
        final int webPort = LinksFixture.freePort();
        // The -D values come before the class name, so they are JVM options of the child.
        server = java("-Ddbms.name=" + DB, "-Dtalbetor.server.port=" + serverPort, "com.talbetor.TalbeTorServer", "-pr", PROPS);
        // Up to 120 × 500 ms = 60 s; the loop never fails by itself, and a server that is not up
        // shows as a failed request later.
        for (int i = 0; i < 120 && !listening(serverPort); i++)
            Thread.sleep(500);
        final ProcessBuilder pb = command("com.talbetor.ClientProxyLauncher", "--webdav", "-u", "user1", "-p", "secret",
                                          "-s", "talbetor://127.0.0.1:" + serverPort);
        // The client's web port is passed through the PORT environment variable.
        pb.environment().put("PORT", "" + webPort);
        client = pb.start();
        base = "http://127.0.0.1:" + webPort;
        for (int i = 0; i < 120 && !listening(webPort); i++)
            Thread.sleep(500);
    }

    @AfterClass
    public static void stop() {
        // Processes are destroyed without waiting for them to end.
        if (client != null)
            client.destroyForcibly();
        if (server != null)
            server.destroyForcibly();
    }

    @Test
    public void propfindListsTheServersAndTheirDomains() throws Exception {
        // Depth 2 reaches the servers and their domains; 207 is the WebDAV multi-status answer.
        final HttpResponse<String> r = send("PROPFIND", "/webdav/user1/MBeanServers/Servers/", "secret", "Depth", "2");
        assertEquals(207, r.statusCode());
        assertTrue(r.body().contains("<d:href>/webdav/user1/MBeanServers/Servers/platform/</d:href>"));
        assertTrue(r.body().contains("<d:href>/webdav/user1/MBeanServers/Servers/platform/java.lang/</d:href>"));
    }

    @Test
    public void attributeTxtIsLiveAndFormPostSetsIt() throws Exception {
        final String lang = "/webdav/user1/MBeanServers/Servers/platform/java.lang/";
        final HttpResponse<String> name = send("GET", lang + "Runtime/Attributes/Name.txt", "secret");
        // The name starts with the server JVM's pid, so "platform" is the server's MBean server,
        // not the client's.
        assertTrue(name.body().startsWith(server.pid() + "@"));
        // Exactly one Content-Type value is expected.
        assertEquals(Arrays.asList("text/plain"), name.headers().allValues("Content-Type"));
        final HttpResponse<String> post = send("POST", lang + "Memory/Attributes/", "secret",
                                               "Content-Type", "application/x-www-form-urlencoded",
                                               "elem=Verbose&mode=Invoke&arg0=true");
        // HttpClient does not follow redirects by default, so the 302 itself is seen.
        assertEquals(302, post.statusCode());
        assertEquals("true", send("GET", lang + "Memory/Attributes/Verbose.txt", "secret").body());
        // The folder page links each attribute to its form
        assertTrue(send("GET", lang + "Memory/Attributes/", "secret").body().contains("href='" + lang + "Memory/Attributes?elem=Verbose'"));
    }

    @Test
    public void jsonGetTakesCredentialsFromTheQuery() throws Exception {
        // A null password sends no Authorization header; the credentials come only from the query.
        final HttpResponse<String> r = send("GET", "/json/user1/MBeanServers/Servers/?username=user1&password=secret", null);
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("\"name\":\"platform\""));
        assertEquals(401, send("GET", "/json/user1/MBeanServers/Servers/?username=user1&password=bad", null).statusCode());
    }

    @Test
    public void wrongPasswordGets401AndBareOptionsAnswers() throws Exception {
        assertEquals(401, send("GET", "/webdav/user1/", "bad").statusCode());
        assertEquals(200, send("OPTIONS", "/webdav/user1/", null).statusCode());
    }

    @Test
    public void digestLoginUsesTheServersNonce() throws Exception {
        final String uri = "/webdav/user1/MBeanServers/";
        // An unauthenticated GET yields the challenge; get() throws when no Digest header is
        // offered.
        final String challenge = send("GET", uri, null).headers().allValues("WWW-Authenticate").stream()
                                                       .filter(h -> h.startsWith("Digest")).findFirst().get();
        // The pattern expects realm before nonce in the header.
        final Matcher m = Pattern.compile("realm=\"([^\"]*)\".*nonce=\"([^\"]*)\"").matcher(challenge);
        assertTrue(m.find());
        // HA1 = MD5(user:realm:password) and response =
        // MD5(HA1:nonce:nc:cnonce:qop:MD5(method:uri)) for qop=auth.
        final String ha1 = DigestUtils.md5Hex("user1:" + m.group(1) + ":secret");
        final String digest = DigestUtils.md5Hex(ha1 + ":" + m.group(2) + ":00000001:c0ffee:auth:" + DigestUtils.md5Hex("GET:" + uri));
        final String auth = String.format("Digest username=\"user1\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", qop=auth, nc=00000001, cnonce=\"c0ffee\", response=\"%s\"",
                                          m.group(1), m.group(2), uri, digest);
        // nc 00000001 marks the first use of this nonce.
        assertEquals(200, send("GET", uri, null, "Authorization", auth).statusCode());
    }

    @Test
    public void blitzRouteAndJaxRsResourceAnswer() throws Exception {
        assertEquals("42", send("GET", "/mu-00000000-00000000-00000000-00000000", null).body());
        assertEquals("Hello World", send("GET", "/resources/helloworld", null, "Accept", "text/plain").body());
    }

    /**
     * Header name/value pairs follow the password; an odd last element is the request body.
     */
    private static HttpResponse<String> send(final String method, final String path, final String password,
                                             final String... extra) throws Exception {
        final HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path));
        if (password != null)
            b.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(("user1:" + password).getBytes()));
        // i + 1 < length stops before an odd trailing element, which is the body.
        for (int i = 0; i + 1 < extra.length; i += 2)
            b.header(extra[i], extra[i + 1]);
        final String body = (extra.length % 2 == 1) ? extra[extra.length - 1] : null;
        b.method(method, (body == null) ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static ProcessBuilder command(final String... args) throws Exception {
        final ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"));
        pb.command().addAll(Arrays.asList(args));
        // Each child's output goes to its own temporary log, which is kept after the run.
        return pb.redirectErrorStream(true).redirectOutput(File.createTempFile("webdav-test", ".log"));
    }

    private static Process java(final String... args) throws Exception {
        return command(args).start();
    }

    private static boolean listening(final int port) {
        // The socket is closed at once; only whether the connection succeeds matters.
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        }
        catch (final Exception e) {
            return false;
        }
    }
}
