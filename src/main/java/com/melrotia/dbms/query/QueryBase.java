/*
 * Holds the shared state of a query run: the session, the statement currently executing, the row
 * count and three millisecond timestamps. Subclasses call resetRecordCount and markStartTime
 * first, then markFetchTime once the statement has executed. They call incrementRecordCount for
 * each row and markEndTime after the rows are read. The timing getters are differences between
 * those marks.
 */
package com.melrotia.dbms.query;

import com.melrotia.dbms.session.Session;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class QueryBase {

    private final Session session;

    /**
     * Guarded by this object's lock, so cancel called from another thread sees the statement of
     * the run in progress.
     */
    private PreparedStatement preparedStatement = null;
    private int recordCount = 0;
    private long startTime = 0;
    private long fetchTime = 0;
    private long endTime = 0;

    protected QueryBase(final Session session) {
        this.session = session;
    }

    protected Session getSession() {
        return this.session;
    }

    public synchronized PreparedStatement getPreparedStatement() {
        return this.preparedStatement;
    }

    protected synchronized void setPreparedStatement(final PreparedStatement preparedStatement) {
        this.preparedStatement = preparedStatement;
    }

    public synchronized void cancel()
            throws SQLException {
        // Cancels the statement of the run in progress while holding the same lock as the setter.
        this.getPreparedStatement().cancel();
    }

    public int getRecordCount() {
        return this.recordCount;
    }

    /**
     * For marks of 1000, 1250 and 1400 ms, query time is 250, fetch time is 150 and total time is
     * 400.
     */
    public long getQueryTime() {
        return this.fetchTime - this.startTime;
    }

    public long getFetchTime() {
        return this.endTime - this.fetchTime;
    }

    public long getTotalTime() {
        return this.endTime - this.startTime;
    }

    /**
     * With those marks and 3 rows this gives "Query/Fetch/Total times: 250/150/400 ms for 3
     * records".
     */
    public String getTimingDescription() {
        final StringBuilder sbuf = new StringBuilder();
        sbuf.append("Query/Fetch/Total times: ")
            .append(this.getQueryTime())
            .append("/")
            .append(this.getFetchTime())
            .append("/")
            .append(this.getTotalTime())
            .append(" ms for ")
            .append(this.getRecordCount())
            .append(" records");
        return sbuf.toString();
    }

    protected void resetRecordCount() {
        this.recordCount = 0;
    }

    protected void incrementRecordCount() {
        this.recordCount++;
    }

    protected void markStartTime() {
        this.startTime = System.currentTimeMillis();
    }

    protected void markFetchTime() {
        this.fetchTime = System.currentTimeMillis();
    }

    protected void markEndTime() {
        this.endTime = System.currentTimeMillis();
    }
}
