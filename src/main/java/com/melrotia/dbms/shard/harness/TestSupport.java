package com.melrotia.dbms.shard.harness;

import com.melrotia.dbms.shard.client.Action;
import com.melrotia.dbms.shard.client.ClientHandler;
import com.melrotia.dbms.shard.client.Session;
import com.melrotia.dbms.shard.client.SessionListener;
import com.melrotia.dbms.shard.client.SessionListenerAdapter;
import com.melrotia.dbms.shard.client.Transaction;
import com.melrotia.dbms.shard.client.TransactionResultsAdapter;
import com.melrotia.dbms.shard.client.TransactionResultsListener;
import com.melrotia.dbms.shard.client.TransactionStrategy;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.common.InstanceGroup;
import com.melrotia.dbms.shard.msgs.InstanceTransactionResults;

import java.sql.SQLException;

/**
 * Listeners and jobs the shard tests share; they log to BasicTest's logger.
 */
public abstract class TestSupport {

    /**
     * Only static members; abstract plus a private constructor keep it from being instantiated.
     */
    private TestSupport() {
    }

    public static SessionListener getDefaultSessionListener(final boolean logScoreboard) {
        return new SessionListenerAdapter() {
            private static final long serialVersionUID = -2187432407536585314L;

            @Override
            public void onSessionException(final ClientHandler clientHandler, final Throwable throwable) {
                BasicTest.getLogger().error("Session exception", throwable);
            }

            @Override
            public void onSessionClose(final ClientHandler clientHandler) {
                // The flag is captured when the listener is made, not read again later.
                if (logScoreboard)
                    BasicTest.getLogger().info("Message scoreboard: " + clientHandler.getMessageScoreboard());
            }
        };
    }

    public static TransactionResultsListener getDefaultTransactionResultsAdapter() {
        return new TransactionResultsAdapter() {
            private static final long serialVersionUID = 2953380137580606185L;

            @Override
            public void onInstanceTransactionResults(final Instance instance, final InstanceTransactionResults results) {
                // Passes each instance's result log on to the shared test logger.
                results.getLogger().reportLogging(BasicTest.getLogger());
            }

            @Override
            public void onInstanceException(final Instance instance, final Transaction tx, final Throwable throwable) {
                // Logged per instance with the transaction name, e.g. "Transaction Delete all from
                // sf_simpletable failed on instance shard1".
                BasicTest.getLogger().error("Transaction " + tx.getName() + " failed on instance " + instance, throwable);
            }
        };
    }

    /**
     * Empties the table on every instance of the group, and waits until all are done.
     */
    public static void deleteAllRecords(final Session session, final InstanceGroup group, final String table)
            throws InterruptedException {
        // A new strategy for each call, so listeners don't pile up across calls.
        final TransactionStrategy strategy = new TransactionStrategy();
        strategy.addInstanceGroup(group);
        strategy.addTransactionResultsListener(getDefaultTransactionResultsAdapter());

        final Transaction tx = new Transaction("Delete all from " + table);
        tx.addAction(new Action("Delete all from " + table) {
            private static final long serialVersionUID = -4380475123512532106L;

            @Override
            public void execute(final Instance instance,
                                final com.melrotia.dbms.session.Session dbmsSession,
                                final InstanceTransactionResults results)
                    throws SQLException {
                // Removes every row; the table name is used as given.
                dbmsSession.delete(table);
            }
        });

        session.execute(strategy, tx, true);
    }
}
