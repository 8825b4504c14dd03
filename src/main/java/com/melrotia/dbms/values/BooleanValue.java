/*
 * Wraps the boolean in column 1 of the current ResultSet row, for queries that return one value.
 * The static getValue returns the default when the wrapper itself is null, for example for an
 * empty result.
 */
package com.melrotia.dbms.values;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class BooleanValue {
    private final boolean val;

    public BooleanValue(ResultSet rs) throws SQLException {
        this.val = rs.getBoolean(1);
    }

    public boolean getValue() {
        return this.val;
    }

    public static boolean getValue(BooleanValue val, boolean defaultValue) {
        if (val != null)
            return val.getValue();
        else
            return defaultValue;
    }

    @Override
    public String toString() {
        return Boolean.toString(getValue());
    }
}
