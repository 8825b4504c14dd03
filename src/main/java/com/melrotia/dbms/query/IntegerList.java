/*
 * Collects column 1 of each row as an int, in row order. getValues returns the live list, which
 * keeps growing if the listener is reused.
 */
package com.melrotia.dbms.query;

import com.google.common.collect.Lists;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public final class IntegerList extends ResultSetListenerAdapter {

    private static final long serialVersionUID = 8384471383508047551L;
    private final List<Integer> vals = Lists.newArrayList();

    public void onEachRow(final ResultSet rs)
            throws SQLException {
        // getInt yields 0 for SQL NULL, so null columns and zeros look the same here.
        this.vals.add(rs.getInt(1));
    }

    public List<Integer> getValues() {
        return this.vals;
    }
}
