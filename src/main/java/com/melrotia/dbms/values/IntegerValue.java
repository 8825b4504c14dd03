/*
 * Wraps the int in column 1 of the current ResultSet row for single-value queries. It also offers
 * a null-wrapper default and a bulk unwrap into plain Integers.
 */
package com.melrotia.dbms.values;

import com.google.common.collect.Lists;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public final class IntegerValue {
    private final int val;

    /**
     * JDBC getInt returns 0 for SQL NULL, so a NULL column cannot be told apart from zero.
     */
    public IntegerValue(final ResultSet rs) throws SQLException {
        val = rs.getInt(1);
    }

    public int getValue() {
        return val;
    }

    public static int getValue(final IntegerValue val, final int defaultValue) {
        if (val != null)
            return val.getValue();
        else
            return defaultValue;
    }

    @Override
    public String toString() {
        return Integer.toString(getValue());
    }

    /**
     * Builds a new list in the same order as vals; vals and its elements must be non-null.
     */
    public static List<Integer> asIntegerList(List<IntegerValue> vals) {
        final List<Integer> retval = Lists.newArrayList();
        for (final IntegerValue val : vals)
            retval.add(val.getValue());
        return retval;
    }
}
