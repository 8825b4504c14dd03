/*
 * Wraps the String in column 1 of the current ResultSet row, which is null for SQL NULL. toString
 * returns that raw value, so it can also be null.
 */
package com.melrotia.dbms.values;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class StringValue {
    private final String val;

    public StringValue(ResultSet rs) throws SQLException {
        this.val = rs.getString(1);
    }

    public String getValue() {
        return this.val;
    }

    public static String getValue(StringValue val, String defaultValue) {
        if (val != null)
            return val.getValue();
        else
            return defaultValue;
    }

    @Override
    public String toString() {
        return getValue();
    }
}
