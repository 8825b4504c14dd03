/*
 * Static helpers that run one-off database work through a pooled Session: single-column queries
 * into string or integer lists, formatting integer collections as a parenthesised SQL IN list,
 * reading one integer, and insert, update and delete. The write methods share one pattern. Each
 * takes an update session and runs the call. On any exception it rolls back and rethrows as
 * SQLException with the object or class name in the message. In every case it hands the session to
 * Session.close in finally. Read helpers either use the caller's Session or open a read-only one
 * from the pool.
 */
package com.melrotia.dbms.util;

import com.google.common.collect.Lists;
import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.query.IntegerList;
import com.melrotia.dbms.query.StringList;
import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;
import com.melrotia.dbms.values.IntegerValue;
import com.melrotia.util.Utils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public final class DbmsUtils {
    /**
     * Collects each row through a StringList and returns its values; the caller owns the session
     * and must close it.
     */
    public static List<String> getStringsQuery(Session session, String sql, WhereArg... args) throws SQLException {
        StringList retvals = new StringList();
        session.query(retvals, sql, args);
        return retvals.getValues();
    }

    /**
     * Same as getStringsQuery, but the rows are read through an IntegerList.
     */
    public static List<Integer> getIntegersQuery(Session session, String sql, WhereArg... args) throws SQLException {
        IntegerList retvals = new IntegerList();
        session.query(retvals, sql, args);
        return retvals.getValues();
    }

    /**
     * Returns the first element, or null for a null or empty list, so callers must check the
     * result before using it.
     */
    public static <T> T getFirstObject(List<T> objectList) throws SQLException {
        if (objectList != null && objectList.size() > 0)
            return objectList.get(0);
        else
            return null;
    }

    /**
     * Joins ids with commas inside parentheses, e.g. [3,7] gives " (3,7) " with padding spaces. An
     * empty list yields the default alone, e.g. -1 gives "(-1)" without padding, so the IN clause
     * stays valid. ids must not be null.
     */
    public static StringBuilder prepareIntegerListForInStmt(List<Integer> ids, int defaultValue) {
        if (ids.size() == 0)
            return new StringBuilder("(" + defaultValue + ")");

        final StringBuilder buf = new StringBuilder(" (");
        boolean firstTime = true;
        // Unboxing to int means a null element throws NullPointerException.
        for (final int id : ids) {
            if (firstTime)
                firstTime = false;
            else
                buf.append(',');
            buf.append(id);
        }
        buf.append(") ");

        return buf;
    }

    /**
     * Unwraps each IntegerValue in iteration order and formats the ints with getInValue, so an
     * empty collection yields the default in parentheses.
     */
    public static StringBuilder getInValueFromIntegerValue(Collection<IntegerValue> items, int defaultVal) {
        final List<Integer> intVals = Lists.newArrayList();
        for (final IntegerValue item : items)
            intVals.add(item.getValue());

        return getInValue(intVals, defaultVal);
    }

    public static StringBuilder getInValue(Collection<Integer> items, int defaultVal) {
        return getInValue(items, defaultVal, ",");
    }

    /**
     * Both branches are padded: items {4,9} with separator ", " give " (4, 9) ", and an empty
     * collection with default 0 gives " (0) ".
     */
    public static StringBuilder getInValue(Collection<Integer> items, int defaultVal, String separator) {
        final StringBuilder retval = new StringBuilder();
        retval.append(" (");
        if (items.size() == 0) {
            retval.append(defaultVal);
        }
        else {
            // addComma stays false only for the first item, so the separator is written between
            // items and never before the first.
            boolean addComma = false;
            for (final int item : items) {
                if (addComma)
                    retval.append(separator);
                else
                    addComma = true;
                retval.append(item);
            }
        }
        retval.append(") ");
        return retval;
    }

    /**
     * Opens a read-only session, runs sql as a non-object query mapped to IntegerValue rows, and
     * returns the first row's int. An SQLException is rethrown as a new SQLException that carries
     * only the original message.
     */
    public static int getInteger(SessionPoolProvider poolProvider, String sql, WhereArg... args) throws SQLException {
        Session session = null;
        try {
            session = poolProvider.getReadOnlySession();
            return getFirstObject(session.newNonObjectQuery(IntegerValue.class).execute(sql, args)).getValue();
        }
        catch (SQLException e) {
            throw new SQLException("Error in DbmsUtils.getCount() - " + e.getMessage());
        }
        finally {
            // Runs on success and failure alike; session is still null here if getReadOnlySession
            // itself threw.
            Session.close(session);
        }
    }

    /**
     * Calls insert(obj, true) on an update session. Any exception, not only SQLException, triggers
     * a rollback and is reported as SQLException naming obj through its toString.
     */
    public static void insert(SessionPoolProvider sessionPoolProvider, Object obj) throws SQLException {
        Session session = null;
        try {
            session = sessionPoolProvider.getUpdateSession();
            session.insert(obj, true);
        }
        catch (Exception e) {
            // Rollback gets both the session and the cause before the rethrow; session may be null
            // if getUpdateSession failed.
            Session.rollbackTransaction(session, e);
            throw new SQLException("Unable to save " + obj + " - " + e.getMessage());
        }
        finally {
            Session.close(session);
        }
    }

    /**
     * Rejects a null or empty updateArgs before taking a session, so no session is used for an
     * empty update.
     */
    public static int update(SessionPoolProvider sessionPoolProvider, Object obj, UpdateArg... updateArgs) throws SQLException {
        if (updateArgs == null || updateArgs.length == 0)
            throw new SQLException("Missing update args");

        Session session = null;
        // The -1 is never returned: every failure path throws, so the method only returns the
        // count from session.update.
        int numrecs = -1;
        try {
            session = sessionPoolProvider.getUpdateSession();
            numrecs = session.update(obj, updateArgs);
        }
        catch (Exception e) {
            Session.rollbackTransaction(session, e);
            throw new SQLException("Unable to save " + obj + " - " + e.getMessage());
        }
        finally {
            Session.close(session);
        }
        return numrecs;
    }

    /**
     * Returns the count reported by session.delete. The error message names the quoted simple
     * class name rather than obj's toString.
     */
    public static int delete(SessionPoolProvider sessionPoolProvider, Object obj) throws SQLException {
        Session session = null;
        int numrecs = -1;
        try {
            session = sessionPoolProvider.getUpdateSession();
            numrecs = session.delete(obj);
        }
        catch (Exception e) {
            Session.rollbackTransaction(session, e);
            throw new SQLException("Unable to delete record from " + Utils.quote(obj.getClass().getSimpleName()) + " - " + e.getMessage());
        }
        finally {
            Session.close(session);
        }
        return numrecs;
    }

    /**
     * Passes a where clause and its args to session.delete along with obj, so the clause selects
     * the rows removed; the count returned may be any number.
     */
    public static int delete(SessionPoolProvider sessionPoolProvider, Object obj, String where, WhereArg... args) throws SQLException {
        Session session = null;
        int numrecs = -1;
        try {
            session = sessionPoolProvider.getUpdateSession();
            numrecs = session.delete(obj, where, args);
        }
        catch (Exception e) {
            Session.rollbackTransaction(session, e);
            throw new SQLException("Unable to delete record from " + Utils.quote(obj.getClass().getSimpleName()) + " - " + e.getMessage());
        }
        finally {
            Session.close(session);
        }
        return numrecs;
    }
}
