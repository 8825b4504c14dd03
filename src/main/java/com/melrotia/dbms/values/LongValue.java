/*
 * Wraps the long in column 1 of the current ResultSet row. JDBC getLong gives 0 for SQL NULL, and
 * the static getValue uses the default only when the wrapper is null.
 */
package com.melrotia.dbms.values;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class LongValue {
    private final long val;

    public LongValue(ResultSet rs) throws SQLException {
        this.val = rs.getLong(1);
    }

    public long getValue() {
        return this.val;
    }

    public static long getValue(LongValue val, long defaultValue) {
        if (val != null)
            return val.getValue();
        else
            return defaultValue;
    }

    @Override
    public String toString() {
        return Long.toString(getValue());
    }
}
