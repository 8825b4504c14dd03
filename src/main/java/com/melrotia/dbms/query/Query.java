/*
 * Runs a fixed SQL string with fixed arguments and passes the ResultSet, row by row, to a
 * ResultSetListener. Like ObjectQuery, it records timings and the row count in QueryBase. It
 * closes the statement and result set through Session.close whether the run succeeds or fails, so
 * the listener cannot use the ResultSet after the run.
 */
package com.melrotia.dbms.query;

import com.google.common.collect.Lists;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public final class Query extends QueryBase {

    private static final Logger logger = Logger.getLogger(Query.class);

    final String sql;
    final List<WhereArg> args;

    public static Query newQuery(final Session session, final String sql, final WhereArg... args) {
        return new Query(session, sql, args);
    }

    private Query(final Session session, final String sql, final WhereArg... args) {
        super(session);
        this.sql = sql;
        // The varargs are copied into a list at creation, so the same query can be executed
        // repeatedly with the same arguments.
        this.args = Lists.newArrayList(args);
    }

    public Query execute(final ResultSetListener cb)
            throws SQLException {

        ResultSet rs = null;
        this.markStartTime();
        this.resetRecordCount();
        try {
            this.setPreparedStatement(this.getSession().getPreparedStatement(this.sql, this.args));
            rs = this.getPreparedStatement().executeQuery();
            this.markFetchTime();
            cb.onQueryInit();
            while (rs.next()) {
                this.incrementRecordCount();
                cb.onEachRow(rs);
            }
            cb.onQueryCompletion();
        }
        catch (SQLException e) {
            logger.error("With SQL: " + this.sql, e);
            throw e;
        }
        finally {
            Session.close(this.getSession(), this.getPreparedStatement(), rs);
            this.setPreparedStatement(null);
        }
        // Reached only on success, so after a failure the end time is the one from an earlier run,
        // or zero.
        this.markEndTime();
        return this;
    }
}
