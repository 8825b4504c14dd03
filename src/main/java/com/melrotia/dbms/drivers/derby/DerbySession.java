package com.melrotia.dbms.drivers.derby;

import com.melrotia.dbms.session.Session;
import com.melrotia.dbms.session.SessionPoolProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.derby.jdbc.EmbeddedConnectionPoolDataSource40;
import org.apache.derby.jdbc.EmbeddedDriver;

/**
 *
 * Implement a Derby SessionPoolProvider.
 */

public class DerbySession
        extends SessionPoolProvider
{
    public DerbySession() { super(EmbeddedDriver.class.getName()); }


    @Override
    public Session getNonPooledSession(final String dbmsHost,
                                       final String dbmsName,
                                       final String userName,
                                       final String password) throws SQLException, ClassNotFoundException {
        // Loading the driver class by name registers it with DriverManager before the connection
        // is requested.
        Class.forName(getDriverClassName());

        // The embedded URL carries only the database name, so the host, user and password
        // arguments are not used here.
        final String url = "jdbc:derby:" + dbmsName;
        final Connection conn = DriverManager.getConnection(url);
        // Sessions start with auto-commit off, so callers must commit or roll back explicitly.
        conn.setAutoCommit(false);

        return new Session(conn);
    }


    @Override
    public DataSource newSessionPool(final String name,
                                     final String server,
                                     final String database,
                                     final String userName,
                                     final String password,
                                     final int maxsize) {
        // The server and maxsize arguments are not applied to this embedded pool data source.
        final EmbeddedConnectionPoolDataSource40 dataSource = new EmbeddedConnectionPoolDataSource40();
        dataSource.setDataSourceName(name);
        dataSource.setDatabaseName(database);
        dataSource.setUser(userName);
        dataSource.setPassword(password);

        return dataSource;
    }
}
