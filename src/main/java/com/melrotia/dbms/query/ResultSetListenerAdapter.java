/*
 * No-op ResultSetListener, so subclasses such as IntegerList and StringList override only the
 * callbacks they need; subclasses declare their own serialVersionUID.
 */
package com.melrotia.dbms.query;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class ResultSetListenerAdapter implements ResultSetListener, Serializable {

    private static final long serialVersionUID = 2127120774755052171L;

    public void onQueryInit() {}

    public void onEachRow(final ResultSet val)
            throws SQLException {}

    public void onQueryCompletion() {}
}
