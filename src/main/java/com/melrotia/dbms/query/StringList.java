/*
 * Collects column 1 of each row as a String, in row order. getValues returns the live list, which
 * keeps growing if the listener is reused.
 */
package com.melrotia.dbms.query;

import com.google.common.collect.Lists;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public final class StringList extends ResultSetListenerAdapter {

    private static final long serialVersionUID = 128381445569113731L;

    private final List<String> vals = Lists.newArrayList();

    public void onEachRow(final ResultSet rs)
            throws SQLException {
        // getString yields null for SQL NULL, so the list may contain nulls.
        this.vals.add(rs.getString(1));
    }

    public List<String> getValues() {
        return this.vals;
    }
}
