/*
 * Runs a shard server inside the test JVM and connects one shared client Session to it;
 * startServer then has TestTx1 write clientA's 99 rows before any test runs. The tests check the
 * data that write leaves on each instance and query it back through a group. They also check how a
 * Session and its listeners react to connects, unknown groups and bad credentials, how a
 * PersistableEnum is bound, and that a running query can be cancelled. The last test sends a
 * request holding a class outside SerialAllowList. The static url and session are set once in
 * startServer and read by every test; tests that need their own connection open a new Session on
 * the same url.
 */
package com.melrotia.dbms.shard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.common.collect.Lists;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.config.DbmsServerConfig;
import com.melrotia.dbms.query.PersistableEnum;
import com.melrotia.dbms.query.ResultSetListenerAdapter;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dbms.shard.client.ClientHandler;
import com.melrotia.dbms.shard.client.CollectorFactory;
import com.melrotia.dbms.shard.client.Query;
import com.melrotia.dbms.shard.client.QueryStrategy;
import com.melrotia.dbms.shard.client.QueryResults;
import com.melrotia.dbms.shard.client.ResultSetCollector;
import com.melrotia.dbms.shard.client.ResultsCollector;
import com.melrotia.dbms.shard.client.Session;
import com.melrotia.dbms.shard.client.SessionListenerAdapter;
import com.melrotia.dbms.shard.client.TransactionStrategy;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.common.ShardException;
import com.melrotia.dbms.shard.msgs.InstanceQueryResults;
import com.melrotia.dbms.shard.server.Server;
import com.melrotia.dbms.shard.test.SimpleTable;
import com.melrotia.dbms.shard.test.TestTx1;
import com.melrotia.polydsl.util.properties.SystemProperties;

import java.awt.Point;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Shard server in-process on a free port, over the three PostgreSQL databases of shard.properties;
 * TestTx1's client "clientA" writes its 99 rows once for all tests.
 */
public class ShardServerTest {
    /**
     * A lost response leaves the client waiting for ever.
     */
    @ClassRule
    public static final Timeout timeout = Timeout.seconds(120);
    /**
     * The server's base URL, kept so that tests can connect extra Sessions of their own.
     */
    private static String url;
    private static Session session;

    @BeforeClass
    public static void startServer() throws Exception {
        // Raises Mina's log threshold to WARN so that only its warnings and errors reach the test
        // output.
        Logger.getLogger("org.apache.mina").setLevel(Level.WARN);
        // Loads shard.properties before any server, session provider or instance is set up,
        // because the instance names and databases used below come from it.
        SystemProperties.init("src/main/resources/shard.properties");
        SessionPoolProvider.setDefaultSessionProviderClassName(DbmsServerConfig.getDefaultSessionSourceClassName());
        // Binding port 0 makes the OS choose a free port; the socket is closed right away so that
        // the server can bind that port itself.
        final ServerSocket socket = new ServerSocket(0);
        final int port = socket.getLocalPort();
        socket.close();
        new Server().start(port);
        url = "http://localhost:" + port;

        // The shared Session is connected before TestTx1 runs, because init and action both work
        // through it.
        session = new Session();
        session.connect(url);
        final TestTx1 test = new TestTx1();
        test.init(session);
        // Writes clientA's rows once for the whole class; each test reads them and none changes
        // them.
        test.action(session, "clientA");
    }

    @AfterClass
    public static void closeSession() throws Exception {
        session.close();
    }

    @Test
    public void transactionWritesEachRowToItsInstance() throws Exception {
        // Each of instance1, instance2 and instance3 must hold a third of the 99 rows, 33 each,
        // and only rows whose int1 % 3 equals i - 1. For example, instance2 may hold only rows
        // with int1 % 3 == 1, so both its min and its max must be 1.
        for (int i = 1; i <= 3; i++) {
            final Connection conn = Instance.getInstance("instance" + i).getDataSource().getConnection();
            final ResultSet rs = conn.createStatement().executeQuery(
                    "SELECT count(*), min(int1 % 3), max(int1 % 3) FROM sf_simpletable WHERE text1 = 'clientA'");
            rs.next();
            assertEquals(33, rs.getInt(1));
            assertEquals(i - 1, rs.getInt(2));
            assertEquals(i - 1, rs.getInt(3));
            conn.close();
        }
    }

    @Test
    public void queryReturnsEachInstancesRows() throws Exception {
        final QueryResults results = TestTx1.fetchRecords(session, session.getInstanceGroups().get("instancegroup3"), "clientA");
        // Blocks until the instances have answered, so the per-instance map below is complete.
        results.waitForResponse();
        // instancegroup3 covers all three instances, so there is one entry per instance, each
        // holding that instance's 33 rows.
        assertEquals(3, results.getInstanceResults().size());
        for (final InstanceQueryResults instanceResults : results.getInstanceResults().values())
            assertEquals(33, ((List<?>) instanceResults.getInstanceResults()).size());
    }

    @Test(expected = ShardException.class)
    public void unknownGroupIsRefused() throws Exception {
        // The lookup uses a group name that shard.properties doesn't define; the test expects
        // addInstanceGroup to throw ShardException for it.
        new TransactionStrategy().addInstanceGroup(session.getInstanceGroups().get("nosuchgroup"));
    }

    @Test
    public void connectTellsListenersOfConnect() throws Exception {
        final StringBuilder events = new StringBuilder();
        final Session other = new Session();
        other.addSessionListener(new SessionListenerAdapter() {
            @Override
            public void onSessionConnect(final ClientHandler clientHandler) {
                events.append("connect ");
            }

            @Override
            public void onSessionClose(final ClientHandler clientHandler) {
                events.append("close ");
            }
        });
        // Connect must fire onSessionConnect before it returns, because events is read right after
        // it.
        other.connect(url);
        // Only "connect " is expected, because close runs after the assertion and its event is
        // never checked.
        assertEquals("connect ", events.toString());
        other.close();
    }

    @Test(expected = ShardException.class)
    public void wrongCredentialsAreRefused() throws Exception {
        new Session().connect(url.replace("//", "//nobody:wrong@"));
    }

    /**
     * getValue returns 7, which differs from the constant's ordinal 0 and its name "High", so the
     * query result shows which of the three was bound.
     */
    private enum Priority implements PersistableEnum {
        High;

        public int getValue() {
            return 7;
        }
    }

    @Test
    public void persistableEnumIsBoundAsItsValue() throws Exception {
        // Typed as Object so that WhereArg receives the enum without any compile-time hint of its
        // type.
        final Object value = Priority.High;
        final List<String> rows = Lists.newArrayList();
        com.melrotia.dbms.session.Session.getReadOnlySession("instance1").query(new ResultSetListenerAdapter() {
            @Override
            public void onEachRow(final ResultSet rs) throws java.sql.SQLException {
                rows.add(rs.getString(1));
            }
        }, "SELECT ?::text", new WhereArg(value));
        // "[7]" means the parameter was bound as getValue(); "[High]" or "[0]" would mean its name
        // or ordinal was used instead.
        assertEquals("[7]", rows.toString());
    }

    /**
     * Collects nothing: the query is only there to run.
     */
    private static class IgnoringCollector extends ResultSetCollector<Object> {
        private static final long serialVersionUID = 1L;

        public void onQueryInit() {}

        public void onEachRow(final ResultSet rs) {}

        public void onQueryCompletion() {}
    }

    private static class IgnoringCollectorFactory extends CollectorFactory {
        private static final long serialVersionUID = 1L;

        /**
         * Called for each instance the query runs on, and each call returns its own collector.
         */
        public ResultsCollector newResultSetCollector(final Instance instance) {
            return new IgnoringCollector();
        }
    }

    /**
     * Runs the SQL on instance1 alone, through the given Session, with the given collector
     * factory.
     */
    private static QueryResults runOnInstance1(final Session on, final CollectorFactory factory, final String sql) throws Exception {
        final QueryStrategy strategy = new QueryStrategy();
        strategy.addInstance(Instance.getInstance("instance1"));
        return new Query(on, SimpleTable.class).execute(strategy, factory, sql);
    }

    private static int count(final Connection conn, final String sql) throws Exception {
        final ResultSet rs = conn.createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void cancelStopsARunningQuery() throws Exception {
        // pg_sleep(60) keeps the query active long enough to observe it, and the current time
        // makes its text unique. That way the pg_stat_activity count below matches only this run's
        // query.
        final String sql = "SELECT pg_sleep(60), " + System.currentTimeMillis();
        final String running = "SELECT count(*) FROM pg_stat_activity WHERE state = 'active' AND query = '" + sql + "'";
        final Session other = new Session();
        other.connect(url);
        final QueryResults results = runOnInstance1(other, new IgnoringCollectorFactory(), sql);
        try (Connection conn = Instance.getInstance("instance1").getDataSource().getConnection()) {
            // Waits until the query is seen running before cancelling it, so the cancel can't
            // happen before the query reaches the database.
            while (count(conn, running) == 0)
                Thread.sleep(100);
            results.cancel();
            // Allows up to 100 × 100 ms, ten seconds, for the backend to stop.
            for (int i = 0; i < 100 && count(conn, running) > 0; i++)
                Thread.sleep(100);
            assertEquals(0, count(conn, running));
        }
    }

    private static class PointCollectorFactory extends IgnoringCollectorFactory {
        private static final long serialVersionUID = 1L;
        /**
         * Puts a java.awt.Point into the factory's serialized form. java.awt is neither in
         * SerialAllowList's packages nor covered by its prefixes, so a peer that decodes the
         * factory with it gets a SecurityException.
         */
        private final Point point = new Point(1, 2);
    }

    @Test
    public void requestHoldingAClassOutsideTheAllowListIsNotRead() throws Exception {
        final Session other = new Session();
        other.connect(url);
        final QueryResults refused = runOnInstance1(other, new PointCollectorFactory(), "SELECT 1");
        // SELECT 1 would finish well inside two seconds, so a request that is still not completed
        // after that wait counts as one that was not read.
        Thread.sleep(2000);
        assertFalse(refused.isCompleted());
    }
}
