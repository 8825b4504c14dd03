/*
 * Runs a SQL query and turns each row into an object of the result class, handing each one to a
 * listener or collecting them all into a list. With annotations on, the column-to-field mapping
 * comes from QueryMetaData and its ClassSchema. Otherwise the class needs a public constructor
 * taking a ResultSet, which builds the object from the current row. Each run resets the record
 * count and marks start, fetch and end times in QueryBase. It closes the statement and result set
 * through Session.close whether the run succeeds or fails.
 */
package com.melrotia.dbms.query;

import com.google.common.collect.Lists;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.session.Session;

import java.lang.reflect.Constructor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public final class ObjectQuery<T> extends QueryBase {

    private static final Logger logger = Logger.getLogger(ObjectQuery.class);

    private final Class<T> resultClass;
    private final boolean useAnnotations;
    /**
     * When true, selected columns with no mapped field are skipped instead of failing the query in
     * QueryMetaData; set it before calling execute.
     */
    private boolean ignoreMissingSelectFields = false;

    public static <T> ObjectQuery<T> newObjectQuery(final Session session, final Class<T> resultClass,
                                                    final boolean useAnnotations) {
        return new ObjectQuery<T>(session, resultClass, useAnnotations);
    }

    private ObjectQuery(final Session session, final Class<T> resultClass, final boolean useAnnotations) {
        super(session);
        this.resultClass = resultClass;
        this.useAnnotations = useAnnotations;
    }

    Class<T> getResultClass() {
        return this.resultClass;
    }

    private boolean useAnnotations() {
        return this.useAnnotations;
    }

    public void setIgnoreMissingSelectFields(final boolean val) {
        this.ignoreMissingSelectFields = val;
    }

    public boolean getIgnoreMissingSelectFields() {
        return this.ignoreMissingSelectFields;
    }

    public List<T> execute(final String sql, final List<WhereArg> args)
            throws SQLException {
        // Converts the list to an array for the varargs overload; the list must not be null.
        return this.execute(sql, args.toArray(new WhereArg[args.size()]));
    }

    /**
     * Collects every row into a new list in result-set order; an empty result gives an empty list.
     */
    public List<T> execute(final String sql, final WhereArg... args)
            throws SQLException {
        final List<T> recordList = Lists.newArrayList();
        this.execute(new ObjectListenerAdapter<T>() {
            private static final long serialVersionUID = -2391768988808218868L;

            public void onEachRow(final T val)
                    throws SQLException {
                recordList.add(val);
            }
        }, sql, args);
        return recordList;
    }


    public ObjectQuery execute(final ObjectListener<T> cb, final String sql, final List<WhereArg> args)
            throws SQLException {
        return this.execute(cb, sql, args.toArray(new WhereArg[args.size()]));
    }

    /**
     * Returns this so timings and the record count can be read after the call. On failure
     * markEndTime is skipped, so the end time keeps its value from an earlier run, or zero.
     */
    public ObjectQuery execute(final ObjectListener<T> cb, final String sql, final WhereArg... args)
            throws SQLException {
        ResultSet rs = null;
        this.resetRecordCount();
        this.markStartTime();
        try {
            // The statement is stored in QueryBase before it executes, so cancel called from
            // another thread can reach it while the query runs.
            this.setPreparedStatement(this.getSession().getPreparedStatement(sql, args));
            rs = this.getPreparedStatement().executeQuery();
            // This mark separates execution from row reading, which splits query time from fetch
            // time.
            this.markFetchTime();
            cb.onQueryInit();
            if (this.useAnnotations()) {
                // The column mapping is built once per run from the statement's metadata, not once
                // per row.
                final QueryMetaData queryMetaData = QueryMetaData.newQueryMetaData(this, this.getPreparedStatement());
                final ClassSchema classSchema = this.getClassSchema(queryMetaData);
                while (rs.next()) {
                    this.incrementRecordCount();
                    final T newobj = classSchema.<T>fetchRecord(queryMetaData, rs);
                    cb.onEachRow(newobj);
                }
            }
            else {
                final Constructor constructor = this.getConstructor();
                while (rs.next()) {
                    this.incrementRecordCount();
                    // Each object is built from rs while it is positioned at the current row.
                    final T newobj = (T) constructor.newInstance(rs);
                    cb.onEachRow(newobj);
                }
            }
            cb.onQueryCompletion();
        }
        catch (Exception e) {
            logger.error("With SQL: " + sql, e);
            if (e instanceof SQLException)
                throw (SQLException) e;
            else
                throw new SQLException(e.getMessage());
        }
        finally {
            // Runs on both success and failure; clearing the statement afterwards makes
            // getPreparedStatement return null between runs.
            Session.close(this.getSession(), this.getPreparedStatement(), rs);
            this.setPreparedStatement(null);
        }
        this.markEndTime();
        return this;
    }

    /**
     * Fails the query when QueryMetaData produced no schema for the result class.
     */
    private ClassSchema getClassSchema(final QueryMetaData queryMetaData)
            throws SQLException {
        final ClassSchema classSchema = queryMetaData.getClassSchema();
        if (classSchema == null)
            throw new SQLException("Missing ClassSchema for " + this.getResultClass().getName());
        return classSchema;
    }

    /**
     * Class.getConstructor throws NoSuchMethodException when there is no public constructor taking
     * a ResultSet, and execute rewraps that exception as an SQLException.
     */
    private Constructor getConstructor()
            throws SQLException, NoSuchMethodException {
        final Class<?> clazz = this.getResultClass();
        if (clazz == null)
            throw new SQLException("Missing class info for query");
        final Constructor constructor = clazz.getConstructor(ResultSet.class);
        if (constructor == null)
            throw new SQLException("Missing constructor with ResultSet arg for " + clazz.getName());
        return constructor;
    }
}
