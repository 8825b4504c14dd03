/*
 * Empty implementation of every ObjectListener callback, so a subclass such as the collector in
 * ObjectQuery overrides only what it needs.
 */
package com.melrotia.dbms.query;

import java.io.Serializable;
import java.sql.SQLException;

public abstract class ObjectListenerAdapter<T> implements ObjectListener<T>, Serializable {

    private static final long serialVersionUID = -355420231353410598L;

    public void onQueryInit() {}

    public void onEachRow(final T val)
            throws SQLException {}

    public void onQueryCompletion() {}
}
