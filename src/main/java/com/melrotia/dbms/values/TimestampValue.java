/*
 * Wraps the Timestamp in column 1 of the current ResultSet row; JDBC returns null for SQL NULL.
 * The static getValue gives the default only when the wrapper itself is null.
 */
package com.melrotia.dbms.values;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public final class TimestampValue {
    private final Timestamp val;

    public TimestampValue(ResultSet rs) throws SQLException {
        this.val = rs.getTimestamp(1);
    }

    public Timestamp getValue() {
        return this.val;
    }

    public static Timestamp getValue(TimestampValue val, Timestamp defaultValue) {
        if (val != null)
            return val.getValue();
        else
            return defaultValue;
    }

    @Override
    public String toString() {
        return getValue().toString();
    }
}
