/*
 * Wraps one JDBC connection with auto-commit turned off and runs SQL through it. The static
 * factories take a connection from a named Instance's data source. The query methods hand off to
 * Query and ObjectQuery, while execSQL, delete, insert and update prepare a statement, bind
 * arguments by position, execute it and close it. Transactions nest by depth: while debugTxs is
 * set, beginTransaction pushes the caller's stack-trace line onto txstack and commitTransaction
 * pops one, and only the pop that empties the stack commits the connection and notifies listeners.
 * A rollback clears every level at once.
 */
package com.melrotia.dbms.session;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.melrotia.dbms.args.InsertArg;
import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.dbms.args.WhereArg;
import com.melrotia.dbms.query.ClassSchema;
import com.melrotia.dbms.query.ObjectQuery;
import com.melrotia.dbms.query.Query;
import com.melrotia.dbms.query.ResultSetListener;
import com.melrotia.dbms.shard.common.Instance;
import com.melrotia.dbms.stmts.DeleteStmt;
import com.melrotia.dbms.stmts.InsertStmt;
import com.melrotia.dbms.stmts.UpdateStmt;
import com.melrotia.dbms.tx.SessionListener;
import com.melrotia.dbms.util.DbmsUtils;
import com.melrotia.dbms.values.IntegerValue;
import com.melrotia.dbms.values.LongValue;
import com.melrotia.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.apache.log4j.Logger;

public final class Session {
    private static final Logger logger = Logger.getLogger(Session.class);

    /**
     * All statements are prepared on this connection, and commit, rollback and close act on it
     * directly.
     */
    private Connection connection = null;
    /**
     * Holds the statement most recently prepared by getPreparedStatement(sql), and the static
     * close helpers reset it to null. Only one is tracked, so preparing a second statement
     * replaces the reference to the first.
     */
    private PreparedStatement currentPreparedStatement = null;
    /**
     * Makes close() run once; later calls return without touching the connection.
     */
    private boolean closed = false;
    /**
     * A session-level guard, separate from the connection's own read-only flag. When it is true,
     * beginTransaction and commitTransaction throw, so every write helper here fails before
     * preparing anything. getReadOnlySession does not set it.
     */
    private boolean readOnly = false;

    /**
     * Notified only when the outermost commit reaches connection.commit(), not on nested commits
     * or on rollbacks.
     */
    private final List<SessionListener> sessionListeners = Lists.newArrayList();

    // variables for debugging transactions
    private final List<String> callerList = Lists.newArrayList();
    /**
     * Holds one entry per beginTransaction not yet matched by a commit. Its size is the nesting
     * depth, and its emptiness decides when the real commit happens.
     */
    private final Stack<String> txstack = new Stack<String>();
    /**
     * Because nothing is pushed when this is false, withinTransaction would stay false and every
     * commitTransaction would commit the connection at once.
     */
    private static final boolean debugTxs = true;

    public Session(final Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(final Connection connection) {
        this.connection = connection;
    }

    /**
     * Delegates, using the instance's id as the name.
     */
    public static boolean validateConnection(final Instance instance) throws SQLException {
        return validateConnection(instance.getInstanceId());
    }

    /**
     * Succeeds only if a read-only connection can be obtained. The finally block closes the
     * session whether or not opening it worked, and the static close ignores the null left by a
     * failed open. The method returns true or throws; it never returns false.
     */
    public static boolean validateConnection(final String name) throws SQLException {
        Session session = null;
        try {
            session = Session.getReadOnlySession(name);
        } catch (SQLException e) {
            logger.error("Unable to connect to instance: " + name);
            throw e;
        } finally {
            Session.close(session);
        }
        return true;
    }

    /**
     * The connection is writable and has auto-commit off, so nothing is made permanent until an
     * outermost commitTransaction calls commit.
     */
    public static Session getUpdateSession(final String name) throws SQLException {
        final Connection conn = Instance.getInstance(name).getDataSource().getConnection();
        conn.setReadOnly(false);
        conn.setAutoCommit(false);
        return new Session(conn);
    }

    /**
     * Works like getUpdateSession but marks the connection read-only. The session's own readOnly
     * guard stays false, so begin and commit still run.
     */
    public static Session getReadOnlySession(final String name) throws SQLException {
        final Connection conn = Instance.getInstance(name).getDataSource().getConnection();
        conn.setReadOnly(true);
        conn.setAutoCommit(false);
        return new Session(conn);
    }

    /**
     * True while at least one beginTransaction is unmatched.
     */
    public boolean withinTransaction() {
        return !this.txstack.empty();
    }

    public void beginTransaction() throws SQLException {
        if (this.readOnly) {
            logger.error("Session has been declared read only");
            throw new SQLException("Session has been declared read only");
        }

        if (debugTxs) {
            final String token = calledBy(3);
            this.callerList.add("beginTransaction(): " + token);
            this.txstack.push(token);
        }
    }

    /**
     * Lets callers assert the nesting level, for example 0 before starting independent work. It
     * throws with both counts when they differ.
     */
    public void verifyTransactionDepth(final int depth) throws SQLException {
        if (this.txstack.size() != depth)
            throw new SQLException("Incorrect transaction depth: " + this.txstack.size() + " when expecting: " + depth);
    }

    /**
     * Pops one level, and only when that empties the stack does it commit and notify listeners. An
     * insert called inside an outer begin/commit therefore only drops back one level and leaves
     * the commit to the outer caller.
     */
    public void commitTransaction() throws SQLException {
        if (this.readOnly) {
            logger.error("Session has been declared read only");
            throw new SQLException("Session has been declared read only");
        }

        if (debugTxs) {
            final String token = calledBy(3);
            this.callerList.add("commitTransaction(): " + token);

            if (this.txstack.empty()) {
                logger.error("Transaction mismatch -- missing beginTransaction()");
                printCallerList();
            }

            final String match = this.txstack.pop();
            // Trace lines read like "\tat pkg.Cls.method(Cls.java:42)". Skipping the
            // four-character "\tat " prefix and cutting at '(' leaves "pkg.Cls.method", so a begin
            // and a commit match when they come from the same method on any line. A mismatch is
            // only logged.
            final String begin = token.substring(4, token.indexOf('('));
            final String end = match.substring(4, match.indexOf('('));
            if (!Utils.equals(begin, end)) {
                logger.error("Transaction mismatch at: " + begin + " and " + end);
                printCallerList();
            }
        }

        // When the stack is empty at this point, the last open level has been closed, so the
        // connection is really committed.
        if (this.txstack.empty()) {
            this.connection.commit();

            // Resets the debug log so it only covers the transaction in progress.
            if (debugTxs)
                this.callerList.clear();

            for (final SessionListener listener : this.sessionListeners)
                listener.onCommitTransaction();
        }
    }

    private void rollbackTransaction(final Throwable e) {
        rollbackTransaction(e, true);
    }

    /**
     * A static wrapper that tolerates a null session, for example when opening the session failed.
     * The cause is still logged.
     */
    public static void rollbackTransaction(final Session session, final Throwable e) {
        if (session != null) {
            session.rollbackTransaction(e);
        } else {
            if (e != null)
                logger.warn("rollbackTransaction()", e);
        }
    }

    /**
     * Works like the two-argument form, but a false printStacktrace suppresses logging of e in
     * both the null and the non-null branch.
     */
    public static void rollbackTransaction(final Session session,
                                           final Throwable e,
                                           final boolean printStacktrace) {
        if (session != null) {
            session.rollbackTransaction(e, printStacktrace);
        } else {
            if (printStacktrace && e != null)
                logger.warn("rollbackTransaction()", e);
        }
    }

    /**
     * Closes the connection and then clears the tracked statement. It does not close any statement
     * itself.
     */
    public static void close(final Session session) {
        if (session != null) {
            session.close();
            session.setCurrentPreparedStatement(null);
        }
    }

    /**
     * The result set is closed first and the statement in finally, so a failure closing rs still
     * closes ps before that exception propagates.
     */
    public static void close(final Session session, final PreparedStatement ps, final ResultSet rs)
            throws SQLException {
        try {
            if (rs != null)
                rs.close();
        } finally {
            close(session, ps);
        }
    }

    /**
     * Clearing the current statement sits in finally, so it happens even when ps.close throws.
     */
    public static void close(final Session session, final PreparedStatement ps) throws SQLException {
        try {
            if (ps != null)
                ps.close();
        } finally {
            if (session != null)
                session.setCurrentPreparedStatement(null);
        }
    }

    /**
     * Outside any tracked transaction, it only logs and returns without calling rollback.
     * Otherwise it resets the depth to zero at once, however many levels were open. A failed
     * rollback is logged rather than thrown, so this can be called from a catch block without
     * hiding the original error.
     */
    private void rollbackTransaction(final Throwable e1, final boolean printStacktrace) {
        if (e1 != null && printStacktrace)
            logger.warn("rollbackTransaction()", e1);

        if (this.txstack.empty()) {
            return;
        }

        if (debugTxs) {
            this.callerList.add("rollbackTransaction(): " + calledBy(3));
            this.callerList.clear();
            this.txstack.clear();
        }

        try {
            this.connection.rollback();
        } catch (SQLException e2) {
            logger.warn("rollbackTransaction()", e2);
        }
    }

    /**
     * Logs the line of the caller of printCallerList (depth 3) and that caller's caller (depth 4).
     * It then logs every begin, commit and rollback token recorded since the last outermost
     * commit.
     */
    private void printCallerList() {
        logger.info("From: " + calledBy(3));
        logger.info("From: " + calledBy(4));
        for (final String caller : this.callerList)
            logger.info("Caller List: " + caller);
    }

    private String calledBy(final int depth) {
        final Exception e = new Exception();
        e.fillInStackTrace();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final PrintStream ps = new PrintStream(baos);
        e.printStackTrace(ps);
        ps.flush();
        final List<String> stack = Lists.newArrayList(Splitter.on("\n").split(baos.toString()));
        if (depth >= stack.size())
            return "Depth of " + depth + " exceeds stacktrace depth";

        return stack.get(depth);
    }

    /**
     * Only flips the session-level guard; the connection's own read-only setting is not changed.
     */
    public void setReadOnly(final boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void addSessionListener(final SessionListener listener) {
        this.sessionListeners.add(listener);
    }

    public void removeSessionListener(final SessionListener listener) {
        this.sessionListeners.remove(listener);
    }

    /**
     * Runs SELECT nextval('seq') through getIntSequenceValue.
     */
    public int getNextIntSequenceValue(final String seq) throws SQLException {
        return this.getIntSequenceValue("nextval", seq);
    }

    public PreparedStatement getPreparedStatement(final String sql, final WhereArg... whereArgs)
            throws SQLException {
        // A null or zero-length argument array becomes a null list, which skips binding entirely.
        return getPreparedStatement(sql,
                (whereArgs == null || whereArgs.length == 0) ? null : Arrays.asList(whereArgs));
    }

    /**
     * Binds the arguments in list order starting at parameter 1, so the list must follow the order
     * of the ? marks in sql.
     */
    public PreparedStatement getPreparedStatement(final String sql, final List<WhereArg> whereArgs)
            throws SQLException {
        final PreparedStatement ps = getPreparedStatement(sql);
        if (whereArgs != null) {
            int k = 1;
            for (final WhereArg arg : whereArgs) {
                arg.applyValue(k++, ps);
            }
        }

        return ps;
    }

    /**
     * Each call prepares a new statement and makes it the current one. The caller must close it,
     * normally through the static close helpers.
     */
    public PreparedStatement getPreparedStatement(final String sql) throws SQLException {
        this.setCurrentPreparedStatement(this.getConnection().prepareStatement(sql));
        return this.getCurrentPreparedStatement();
    }

    public PreparedStatement getCurrentPreparedStatement() {
        return this.currentPreparedStatement;
    }

    void setCurrentPreparedStatement(final PreparedStatement currentPreparedStatement) {
        this.currentPreparedStatement = currentPreparedStatement;
    }

    // Escapes single quotes so the sequence name stays inside its string literal
    private static String quoteLiteral(final String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * For example, selector "currval" and seq "order_seq" produce SELECT currval('order_seq'). The
     * first object of the result is read as an IntegerValue and unwrapped.
     */
    private int getIntSequenceValue(final String selector, final String seq) throws SQLException {
        final String sql = String.format("SELECT %s('%s')", selector, quoteLiteral(seq));
        final IntegerValue value = DbmsUtils.getFirstObject(newNonObjectQuery(IntegerValue.class).execute(sql));
        return value.getValue();
    }

    /**
     * Works like getIntSequenceValue but reads the result as a LongValue for sequences beyond the
     * int range.
     */
    private long getLongSequenceValue(final String selector, final String seq) throws SQLException {
        final String sql = String.format("SELECT %s('%s')", selector, quoteLiteral(seq));
        final LongValue value = DbmsUtils.getFirstObject(newNonObjectQuery(LongValue.class).execute(sql));
        return value.getValue();
    }

    public int getCurrentIntSequenceValue(final String seq) throws SQLException {
        return this.getIntSequenceValue("currval", seq);
    }

    public long getCurrentLongSequenceValue(final String seq) throws SQLException {
        return this.getLongSequenceValue("currval", seq);
    }

    public Query query(final ResultSetListener cb,
                       final String sql,
                       final List<WhereArg> whereArgs)
            throws SQLException {
        // Copies the list into an array for the varargs overload; an empty list becomes an empty
        // array.
        return query(cb, sql, whereArgs.toArray(new WhereArg[whereArgs.size()]));
    }

    public Query query(final ResultSetListener cb,
                       final String sql,
                       final WhereArg... whereArgs)
            throws SQLException {
        // Builds a Query bound to this session and runs it with cb as the result-set callback,
        // returning what execute returns.
        final Query query = Query.newQuery(this, sql, whereArgs);
        return query.execute(cb);
    }

    public <T> ObjectQuery<T> newNonObjectQuery(final Class<T> clazz) {
        // The false flag is the only difference from newObjectQuery. The sequence readers use this
        // form to fetch scalar results.
        return ObjectQuery.newObjectQuery(this, clazz, false);
    }

    public <T> ObjectQuery<T> newObjectQuery(final Class<T> clazz) {
        return ObjectQuery.newObjectQuery(this, clazz, true);
    }

    public <T> ObjectQuery<T> newObjectQuery(final Class<T> clazz, final boolean ignoreMissingSelectFields) {
        // Uses the same object query as newObjectQuery(clazz) and then sets how missing select
        // fields are handled.
        final ObjectQuery<T> retval = ObjectQuery.newObjectQuery(this, clazz, true);
        retval.setIgnoreMissingSelectFields(ignoreMissingSelectFields);
        return retval;
    }

    /**
     * Wraps one update statement in a begin/commit pair. On a SQLException the statement is closed
     * and the error is logged with the SQL and rethrown before commitTransaction runs. The pushed
     * level stays open until a rollback clears it.
     */
    public int execSQL(final String sql, final WhereArg... whereArgs) throws SQLException {
        int numrecs;
        this.beginTransaction();
        PreparedStatement ps = null;
        try {
            ps = getPreparedStatement(sql, whereArgs);
            numrecs = ps.executeUpdate();
        } catch (SQLException e) {
            logger.error("With SQL: " + sql, e);
            throw e;
        } finally {
            close(this, ps);
        }
        this.commitTransaction();
        return numrecs;
    }

    public int delete(final Object obj, final String whereSql, final WhereArg... whereArgs)
            throws SQLException {
        // obj only selects the table; whereSql chooses which rows are removed.
        final ClassSchema classSchema = ClassSchema.getClassSchema(obj);
        return delete(classSchema.getTableName(), whereSql, whereArgs);
    }

    /**
     * Deletes the row whose primary-key column equals obj's key value, which is bound to the
     * single placeholder.
     */
    public int delete(final Object obj) throws SQLException {
        final ClassSchema classSchema = ClassSchema.getClassSchema(obj);
        return delete(classSchema.getTableName(),
                classSchema.getPrimaryKeyName() + " = ?",
                new WhereArg[]{classSchema.getPrimaryKey().getWhereArg(obj)});
    }

    public int delete(final String tableName) throws SQLException {
        // Passes "true" as the condition with no arguments, so every row of the table matches.
        return delete(tableName, "true", new WhereArg[]{});
    }

    public int delete(final String tableName, final String whereSql, final WhereArg... whereArgs)
            throws SQLException {
        // The begin happens before the SQL is generated. Any exception after this point leaves the
        // level open for the caller to roll back.
        this.beginTransaction();
        final String sql = DeleteStmt.generateDeleteSql(tableName, whereSql);
        int numrecs;
        PreparedStatement ps = null;
        try {
            ps = getPreparedStatement(sql, whereArgs);
            numrecs = ps.executeUpdate();
        } catch (SQLException e) {
            logger.error("With SQL: " + sql, e);
            throw e;
        } finally {
            close(this, ps);
        }
        this.commitTransaction();
        return numrecs;
    }

    public void insert(final Object obj) throws SQLException {
        insert(obj, false);
    }

    /**
     * When setNewKeyValue is true, the class's sequence is passed down, and the value read after
     * the insert is written into obj's primary-key field. When it is false, no sequence is read
     * and -1 is returned. An IllegalAccessException while setting the field surfaces as a
     * SQLException carrying only its message.
     */
    public int insert(final Object obj, final boolean setNewKeyValue) throws SQLException {
        final ClassSchema classSchema = ClassSchema.getClassSchema(obj);
        final int newkeyval = insert(classSchema.getTableName(),
                setNewKeyValue ? classSchema.getSequenceName() : null,
                classSchema.getInsertArgs(obj));
        if (setNewKeyValue) {
            try {
                classSchema.getPrimaryKey().setValue(obj, newkeyval);
            } catch (IllegalAccessException e) {
                throw new SQLException(e.getMessage());
            }
        }

        return newkeyval;
    }

    public void insert(final String tableName, final List<InsertArg> insertArgs) throws SQLException {
        insert(tableName, null, insertArgs);
    }

    public void insert(final String tableName, final InsertArg... insertArgs) throws SQLException {
        insert(tableName, null, insertArgs);
    }

    /**
     * Used when the inserted values are given explicitly rather than derived from obj. Only obj's
     * table name is taken from its schema, and no key value is read.
     */
    public void insert(final Object obj, final InsertArg... insertArgs) throws SQLException {
        insert(obj, null, insertArgs);
    }

    private void insert(final Object obj, final String seqName, final InsertArg... insertArgs)
            throws SQLException {
        final ClassSchema classSchema = ClassSchema.getClassSchema(obj);
        final String tableName = classSchema.getTableName();
        this.insert(tableName, seqName, insertArgs);
    }

    public int insert(final String tableName,
                      final String sequenceName,
                      final List<InsertArg> insertArgs)
            throws SQLException {
        return insert(tableName, sequenceName, insertArgs.toArray(new InsertArg[insertArgs.size()]));
    }

    public int insert(final String tableName,
                      final String sequenceName,
                      final InsertArg... insertArgs)
            throws SQLException {
        // Binds each InsertArg at parameters 1, 2, ... in array order.
        final String sql = InsertStmt.generateInsertSql(tableName, insertArgs);
        PreparedStatement ps = null;
        this.beginTransaction();
        try {
            ps = this.getPreparedStatement(sql);
            int k = 1;
            for (final InsertArg arg : insertArgs) {
                arg.applyValue(k++, ps);
            }

            ps.executeUpdate();
        } catch (SQLException e) {
            logger.error("With SQL: " + sql, e);
            throw e;
        } finally {
            Session.close(this, ps);
        }

        int retval = -1;
        // The sequence's current value is read after executeUpdate, on the same connection and
        // inside the same begin/commit pair. When sequenceName is null or empty, the method
        // returns -1.
        if (!Strings.isNullOrEmpty(sequenceName))
            retval = this.getCurrentIntSequenceValue(sequenceName);

        this.commitTransaction();

        return retval;
    }

    public int update(final Object obj, final String... attribs)
            throws SQLException {
        final ClassSchema classSchema = ClassSchema.getClassSchema(obj);
        // attribs picks which of obj's attributes become UpdateArgs; the row is then found by
        // primary key in the overload below.
        final List<UpdateArg> updateArgs = classSchema.getUpdateArgs(obj, attribs);
        return update(obj, updateArgs.toArray(new UpdateArg[updateArgs.size()]));
    }

    public int update(final Object obj, final UpdateArg... updateArgs)
            throws SQLException {
        final ClassSchema classSchema = ClassSchema.getClassSchema(obj);
        // The generated WHERE clause has a single placeholder, which is bound to obj's key value,
        // so a class without a primary key is refused before any SQL is built.
        if (!classSchema.hasPrimaryKey())
            throw new SQLException("Class " + classSchema.getObjectClass().getName() + " is missing Id annotation");

        return this.update(classSchema.getTableName(),
                updateArgs,
                " " + classSchema.getPrimaryKeyName() + " = ? ",
                classSchema.getPrimaryKey().getWhereArg(obj));
    }

    public int update(final String tableName,
                      final UpdateArg updateArg,
                      final String whereStr,
                      final WhereArg... whereArgs)
            throws SQLException {
        // Wraps the single UpdateArg in a one-element array.
        return update(tableName, new UpdateArg[]{updateArg}, whereStr, whereArgs);
    }

    public int update(final String tableName,
                      final UpdateArg[] updateArgs,
                      final String whereSql,
                      final WhereArg... whereArgs)
            throws SQLException {
        final String sql = UpdateStmt.generateUpdateSql(tableName, updateArgs, whereSql);
        int numrecs;
        PreparedStatement ps = null;
        this.beginTransaction();
        try {
            ps = getPreparedStatement(sql);

            // Parameter numbers run across both arrays, with non-constant update arguments first
            // and then where arguments. For example, updateArgs [constant, variable] with one
            // where argument gives the variable update argument index 1 and the where argument
            // index 2. Constants take no index.
            int k = 1;
            for (final UpdateArg arg : updateArgs) {
                if (!arg.isConstant())
                    arg.applyValue(k++, ps);
            }
            for (final WhereArg arg : whereArgs) {
                arg.applyValue(k++, ps);
            }

            numrecs = ps.executeUpdate();
        } catch (SQLException e) {
            logger.error("With SQL: " + sql, e);
            throw e;
        } finally {
            Session.close(this, ps);
        }

        this.commitTransaction();

        return numrecs;
    }

    /**
     * Does nothing after the first call. closed is set even when connection.close throws, because
     * that failure is only logged. It neither rolls back nor checks txstack.
     */
    public void close() {
        if (closed)
            return;

        try {
            this.connection.close();
        } catch (SQLException e) {
            logger.warn("close()", e);
        }
        this.closed = true;
    }
}
