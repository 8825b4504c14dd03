/*
 * Acts as an abstract factory for database sessions. A subclass supplies newSessionPool and
 * getNonPooledSession. The base class builds one shared pool per provider on the first pooled
 * request and wraps connections taken from it in Session objects. A process-wide default provider
 * is created by class name through reflection and read with getDefault. The two pooled session
 * types differ only in the connection's read-only flag, and both have auto-commit off.
 */
package com.melrotia.dbms.session;

import com.melrotia.dbms.config.DbmsServerConfig;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public abstract class SessionPoolProvider {

    // A singleton that references the default provider
    private static SessionPoolProvider defaultSessionProvider;

    // Accessor for the default provider
    public static SessionPoolProvider getDefault() {
        // Returns null until setDefaultSessionProviderClassName succeeds.
        return defaultSessionProvider;
    }

    // Creates the default provider from its class name
    public static void setDefaultSessionProviderClassName(final String className) throws SQLException {

        try {
            // Uses the class's no-argument constructor. Any failure, such as a missing class, a
            // wrong type or no accessible constructor, becomes a SQLException naming the class,
            // and the previous default is kept because the assignment only happens on success.
            defaultSessionProvider = (SessionPoolProvider) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new SQLException("Unable to create instance of " + className);
        }
    }

    public enum Type {
        UPDATE, READONLY
    }

    /**
     * Kept for subclasses; the base class never reads it.
     */
    private final String driverClassName;

    /**
     * Created by getDefaultConnectionPool on the first pooled request and reused afterwards.
     */
    private DataSource defaultPool = null;

    protected SessionPoolProvider(final String driverClassName) {
        this.driverClassName = driverClassName;
    }

    protected String getDriverClassName() {
        return this.driverClassName;
    }

    /**
     * Reads host, name, credentials and pool size from the server config on every call. Those
     * values only matter to the call that creates the pool.
     */
    public Session getUpdateSession() throws SQLException {
        return getPooledSession(Type.UPDATE,
                DbmsServerConfig.getDbmsHost(),
                DbmsServerConfig.getDbmsName(),
                DbmsServerConfig.getDbmsPoolUsername(),
                DbmsServerConfig.getDbmsPoolPassword(),
                DbmsServerConfig.getDbmsPoolSize());
    }

    public Session getReadOnlySession() throws SQLException {
        return getPooledSession(Type.READONLY,
                DbmsServerConfig.getDbmsHost(),
                DbmsServerConfig.getDbmsName(),
                DbmsServerConfig.getDbmsPoolUsername(),
                DbmsServerConfig.getDbmsPoolPassword(),
                DbmsServerConfig.getDbmsPoolSize());
    }

    public abstract Session getNonPooledSession(final String dbmsHost,
                                                final String dbmsName,
                                                final String userName,
                                                final String password)
            throws SQLException, ClassNotFoundException;

    public abstract DataSource newSessionPool(final String poolName,
                                              final String dbmsHost,
                                              final String dbmsName,
                                              final String userName,
                                              final String password,
                                              final int poolsize);

    protected Session getPooledSession(final Type type,
                                       final String dbmsHost,
                                       final String dbmsName,
                                       final String userName,
                                       final String password,
                                       final int poolsize)
            throws SQLException {

        final Connection conn;

        // Both cases take a connection from the same shared pool; only the read-only flag passed
        // to prepare differs.
        switch (type) {

            case UPDATE:
                conn = getDefaultConnectionPool(dbmsHost,
                        dbmsName, userName, password,
                        poolsize).
                        getConnection();
                prepare(conn, false);
                break;

            case READONLY:
                conn = getDefaultConnectionPool(dbmsHost,
                        dbmsName,
                        userName,
                        password,
                        poolsize).
                        getConnection();
                prepare(conn, true);
                break;

            default:
                throw new SQLException("Bad Session type");
        }

        // A new Session wraps each checked-out connection, so closing that session closes the
        // connection.
        return new Session(conn);
    }

    /**
     * Sets the checked-out connection's mode; a connection that fails here is closed, so it goes
     * back to the pool.
     */
    private static void prepare(final Connection conn, final boolean readOnly) throws SQLException {
        try {
            conn.setReadOnly(readOnly);
            conn.setAutoCommit(false);
        } catch (SQLException | RuntimeException e) {
            try {
                conn.close();
            } catch (SQLException closeFailure) {
                e.addSuppressed(closeFailure);
            }
            throw e;
        }
    }

    /**
     * synchronized so that two threads making the first request cannot each build a pool. Once the
     * pool exists, the arguments are ignored; a later call with a different host still gets the
     * original pool.
     */
    private synchronized DataSource getDefaultConnectionPool(final String dbmsHost,
                                                            final String dbmsName,
                                                            final String userName,
                                                            final String password,
                                                            final int poolsize) {

        if (this.defaultPool == null) {
            this.defaultPool = newSessionPool("Pooled Admin Source",
                    dbmsHost,
                    dbmsName,
                    userName,
                    password,
                    poolsize);
        }

        return this.defaultPool;
    }
}
