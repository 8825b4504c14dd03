/*
 * Runs a transaction on each instance chosen by its transaction strategy, relying on
 * RequestWithResults for scheduling and result delivery. For each instance it opens an update
 * session, records it under the instance id so cancel can reach any running statement, and
 * executes the transaction. Afterwards it always closes the session and drops the map entry.
 * Failures are stored in that instance's results, rolled back, and reported to server listeners
 * rather than thrown.
 */
package com.melrotia.dbms.shard.msgs;

import com.google.common.collect.MapMaker;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.shard.client.ClientHandler;
import com.melrotia.dbms.shard.client.PredicateWithContext;
import com.melrotia.dbms.shard.client.Strategy;
import com.melrotia.dbms.shard.client.Transaction;
import com.melrotia.dbms.shard.client.TransactionStrategy;
import com.melrotia.dbms.shard.common.Instance;

import java.sql.SQLException;
import java.util.Map;

public class TransactionRequest
        extends RequestWithResults {
    private static final long                serialVersionUID = -5007711872615141559L;
    final                TransactionStrategy transactionStrategy;
    final                Transaction        transaction;
    /**
     * MapMaker's makeMap gives a concurrent map, so parallel jobs can add and remove sessions
     * while cancel iterates from another thread.
     */
    private              Map<String, Session> sessionMap      = new MapMaker()
                                                                        .makeMap();

    public static TransactionRequest newTransactionRequest(final ClientHandler clientHandler,
                                                           final TransactionStrategy transactionStrategy,
                                                           final Transaction transaction) {
        return new TransactionRequest(clientHandler, transactionStrategy, transaction);
    }

    private TransactionRequest(final ClientHandler clientHandler,
                               final TransactionStrategy transactionStrategy,
                               final Transaction transaction) {
        super(clientHandler.getClientContext());
        this.transactionStrategy = transactionStrategy;
        this.transaction = transaction;
    }

    @Override
    public Class<? extends Response> getResponseClass() {
        return TransactionResponse.class;
    }

    private TransactionStrategy getTransactionStrategy() {
        return transactionStrategy;
    }

    public Transaction getTransaction() {
        return this.transaction;
    }

    @Override
    protected InstanceResults executeAction(final Instance instance) {
        return executeTransaction(instance);
    }

    @Override
    protected PredicateWithContext getExecutionPredicate() {
        return getTransactionStrategy().getExecutionPredicate();
    }

    @Override
    protected ResponseWithResults newResponse() {
        return TransactionResponse.newTransactionResponse(this);
    }

    @Override
    protected Strategy getStrategy() {
        return getTransactionStrategy();
    }

    private Map<String, Session> getSessionMap() {
        return this.sessionMap;
    }

    /**
     * Cancels the current prepared statement of each session still open, skipping sessions with
     * none. An SQLException from one cancel stops the loop and propagates.
     */
    void cancel()
            throws SQLException {
        for (final Session session : getSessionMap().values()) {
            if (session.getCurrentPreparedStatement() != null) {
                session.getCurrentPreparedStatement()
                       .cancel();
            }
        }
    }

    private InstanceTransactionResults executeTransaction(final Instance instance) {

        // Results are created before the try, so the start and finish times and any exception are
        // recorded even when opening the session fails.
        final InstanceTransactionResults results = InstanceTransactionResults.newInstanceTransactionResults(this, instance);

        Session session = null;
        try {
            results.markStartTime();

            // If getUpdateSession throws, session stays null, and that null is what the rollback
            // and close calls receive.
            session = Session.getUpdateSession(instance.getInstanceId());
            getSessionMap().put(instance.getInstanceId(), session);

            getTransaction().execute(session, instance, getTransactionStrategy(), results);
        }
        catch (Throwable throwable) {
            results.setException(throwable, getTransaction());
            Session.rollbackTransaction(session, throwable, false);
            reportExecutionExceptionOnServer(throwable);
        }
        finally {

            // Runs on success and failure alike: the session is closed and unregistered before the
            // finish time is stamped.
            Session.close(session);
            getSessionMap().remove(instance.getInstanceId());

            results.markFinishTime();
        }

        return results;
    }


}
