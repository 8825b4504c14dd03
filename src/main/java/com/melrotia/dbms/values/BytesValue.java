/*
 * Holds the bytes from column 1 of the current ResultSet row. The static getValue substitutes the
 * default only for a null wrapper, not for a SQL NULL column, which JDBC returns as a null array.
 */
package com.melrotia.dbms.values;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class BytesValue {
    private final byte[] val;

    public BytesValue(ResultSet rs) throws SQLException {
        this.val = rs.getBytes(1);
    }

    public byte[] getValue() {
        return this.val;
    }

    public static byte[] getValue(BytesValue val, byte[] defaultValue) {
        if (val != null)
            return val.getValue();
        else
            return defaultValue;
    }
}
