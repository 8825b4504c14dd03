/*
 * Collects DeferredAction objects and runs them in list order inside one database transaction,
 * recording timing, completion and the SQLException that aborted the run together with the action
 * that raised it. Callers add actions until setReadyForDbms marks it committed, after which
 * additions are refused. The no-argument execute borrows an update session and closes it.
 * execute(Session) adds rollback, exception counting and, unless disabled, history recording and
 * removal from DeferredTransactionManager. The four-argument form does the transactional work
 * itself, and a transient cleanup Command runs after every attempt.
 */
package com.melrotia.dbms.tx;

import com.google.common.collect.Lists;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dbms.shard.client.Action;
import com.melrotia.dbms.shard.client.Strategy;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.shard.msgs.InstanceTransactionResults;
import com.melrotia.util.Utils;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public class DeferredTransaction implements Serializable {

    private static final Logger logger = Logger.getLogger(DeferredTransaction.class);
    private static AtomicLong idCounter = new AtomicLong(0L);
    private static final long serialVersionUID = 2081880111676742873L;
    private final List<DeferredAction> actions = Lists.newArrayList();
    private final Timestamp created = Utils.NOW();
    private final String txId;
    private final String name;
    private boolean completed = false;
    private boolean committed = false;
    private SQLException sqlException = null;
    private DeferredAction exceptionAction = null;
    /**
     * Transient, so a deserialized transaction has no cleanup and the null check in execute skips
     * it.
     */
    private transient Command cleanupAction = null;
    private long start = 0;
    private long end = 0;
    /**
     * When false, execute(Session) neither records history nor removes the transaction from the
     * manager's map.
     */
    private boolean useTransactionManager = true;

    public DeferredTransaction(String name) {
        this.name = name;
        this.txId = getNextId();
    }

    /**
     * incrementAndGet gives each transaction a distinct id even when transactions are created on
     * several threads; the first id is the string " 1", the next " 2".
     */
    private static String getNextId() {
        return " " + idCounter.incrementAndGet();
    }

    private boolean useTransactionManager() {
        return this.useTransactionManager;
    }

    public void setUseTransactionManager(boolean useTransactionManager) {
        this.useTransactionManager = useTransactionManager;
    }

    /**
     * Null is ignored, and once the transaction is committed the action is dropped with only an
     * error log, so the caller gets no exception either way.
     */
    public void addAction(DeferredAction tx) {

        if (tx == null) {
            return;
        }

        if (isCommitted()) {
            logger.error("Cannot add action to DeferredTransaction after it has been committed");
            return;
        }

        synchronized (getActions()) {
            getActions().add(tx);
        }
    }

    public String getTxId() {
        return this.txId;
    }

    public List<DeferredAction> getActions() {
        return this.actions;
    }

    public int getSize() {
        return getActions().size();
    }

    public String getName() {
        return this.name;
    }

    public long getAge() {
        return Utils.NOW().getTime() - this.created.getTime();
    }

    public String toString() {
        return new StringBuilder().append("DeferredTransaction with ").append(getSize()).append(" actions. ").append(
                "Created ").append(getAge()).append("ms ago. ").append(
                isCommitted() ? "Committed " : "In-flight ").append(getName()).toString();
    }

    public boolean isCommitted() {
        return this.committed;
    }

    public void setReadyForDbms() {
        this.committed = true;
    }

    public void markCompleted() {
        this.completed = true;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public Command getCleanupAction() {
        return this.cleanupAction;
    }

    public void setCleanupAction(Command cleanupAction) {
        this.cleanupAction = cleanupAction;
    }

    public void setSqlException(SQLException sqlException, DeferredAction exceptionAction) {
        this.sqlException = sqlException;
        this.exceptionAction = exceptionAction;
    }

    public void resetSqlException() {
        setSqlException(null, null);
    }

    public SQLException getSqlException() {
        return this.sqlException;
    }


    public DeferredAction getExceptionAction() {
        return this.exceptionAction;
    }

    /**
     * The leading space lets the text follow the name directly in history lines, e.g. "
     * SQLException: timeout on action: insert". The result is empty when no exception is set.
     */
    public String getSqlExceptionString() {
        if (getSqlException() == null) {
            return "";
        } else {
            return " SQLException: " + getSqlException().getMessage()
                    + (getExceptionAction() != null ? " on action: " + getExceptionAction().getName() : "No Action");
        }
    }

    /**
     * Zero before execution; the four-argument execute sets both marks, even for an empty action
     * list.
     */
    public long getDuration() {
        return end - start;
    }

    public void markStart() {
        this.start = Utils.NOW().getTime();
    }

    public void markEnd() {
        this.end = Utils.NOW().getTime();
    }

    public DeferredTransactionHistory getTxHistory() {
        return new DeferredTransactionHistory(this);
    }

    /**
     * execute(Session) catches its own SQLExceptions, so this catch only sees a failure from
     * getUpdateSession, in which case rollback is handed a null session. The session is closed in
     * every case.
     */
    public void execute() {
        Session session = null;
        try {
            session = SessionPoolProvider.getDefault().getUpdateSession();
            execute(session);
        } catch (SQLException e) {
            logger.error("While in DeferredTransaction.execute(): ", e);
            Session.rollbackTransaction(session, e);
        } finally {
            Session.close(session);
        }
    }

    /**
     * Runs with no instance, strategy or results. A SQLException is counted, logged and rolled
     * back, while a RuntimeException propagates after the finally block. The history entry is
     * built after execution, so it carries the final duration and exception text.
     */
    public void execute(Session session) {
        try {
            this.execute(session, null, null, null);
        } catch (SQLException e) {
            logger.error("While in DeferredTransaction.execute(): ", e);
            DeferredTransactionManager.incrementException();
            Session.rollbackTransaction(session, e);
        } finally {
            if (this.useTransactionManager()) {
                DeferredTransactionHistory txHistory = DeferredTransactionManager.saveForHistory(this);
                logger.info(txHistory.toString());
            }

            if (this.useTransactionManager()) {
                DeferredTransactionManager.completeTransaction(this);
            }
        }
    }

    public void execute(Session session, Instance instance, Strategy strategy,
                        InstanceTransactionResults results) throws SQLException {

        DeferredAction currentAction = null;
        // Clears a previous run's failure so that a re-execution reports only its own outcome.
        resetSqlException();
        try {
            this.markStart();
            // An empty list returns before beginTransaction, yet the finally block still marks the
            // end and completion and runs cleanup.
            if (this.getActions().size() == 0) {
                return;
            }

            session.beginTransaction();
            for (DeferredAction deferredAction : getActions()) {
                deferredAction.markStart();
                // Set before running so a failure is attributed to this action. A commit failure
                // is therefore attributed to the last action, and a beginTransaction failure to
                // none.
                currentAction = deferredAction;
                try {
                    if (deferredAction instanceof Action) {
                        Action action = (Action) deferredAction;
                        action.setExecutionContext(strategy.getExecutionContext());
                        action.execute(instance, session, results);
                    } else {
                        deferredAction.execute(session);
                    }
                } finally {
                    // In a finally block so that a failing action still gets a duration in the
                    // history.
                    deferredAction.markEnd();
                }
            }

            session.commitTransaction();
            session.verifyTransactionDepth(0);
        } catch (SQLException e) {
            // Records the failure before rethrowing so that the caller's history and log can
            // report it.
            this.setSqlException(e, currentAction);
            throw e;
        } finally {
            this.markEnd();
            this.markCompleted();
            // Cleanup runs after success, failure or an empty list, and after markCompleted, so it
            // sees a completed transaction.
            if (getCleanupAction() != null) {
                getCleanupAction().execute();
            }
        }
    }
}
