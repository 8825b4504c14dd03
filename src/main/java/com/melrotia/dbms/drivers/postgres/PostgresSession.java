package com.melrotia.dbms.drivers.postgres;

import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.postgresql.Driver;
import org.postgresql.ds.PGPoolingDataSource;

/**
 *
 * Implement a Postgres SessionPoolProvider.
 */

public class PostgresSession
        extends SessionPoolProvider
{

    public PostgresSession() { super(Driver.class.getName()); }

    @Override
    public Session getNonPooledSession(final String dbmsHost,
                                       final String dbmsName,
                                       final String userName,
                                       final String password) throws SQLException, ClassNotFoundException {
        Class.forName(getDriverClassName());

        final String url = "jdbc:postgresql://" + dbmsHost + "/" + dbmsName;
        // Credentials go in Properties rather than the URL, so special characters in them need no
        // URL escaping.
        final Properties props = new Properties();
        props.setProperty("user", userName);
        props.setProperty("password", password);
        final Connection conn = DriverManager.getConnection(url, props);
        // Auto-commit is off, matching the Derby provider, so callers own transaction boundaries.
        conn.setAutoCommit(false);

        return new Session(conn);
    }


    @Override
    public synchronized DataSource newSessionPool(final String name,
                                                  final String server,
                                                  final String database,
                                                  final String userName,
                                                  final String password,
                                                  final int maxsize) {
        final PGPoolingDataSource dataSource = new PGPoolingDataSource();
        dataSource.setDataSourceName(name);
        dataSource.setServerName(server);
        dataSource.setDatabaseName(database);
        dataSource.setUser(userName);
        dataSource.setPassword(password);
        // maxsize caps the open connections this pooling data source will hand out.
        dataSource.setMaxConnections(maxsize);

        return dataSource;
    }
}
