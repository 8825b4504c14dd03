/*
 * Long literal parsed from source text that may carry a Java-style long suffix.
 */
package com.melrotia.jmxql.literal;

import javax.management.Query;
import javax.management.ValueExp;

public class LongLiteral
        extends GenericLiteral<Long> {
    public LongLiteral(final String value) {
        // Null text gives 0, and a trailing L or l is cut off, so "42L" and "42l" both parse to
        // 42.
        super(Long.valueOf(value == null ? "0" : value.toUpperCase().endsWith("L") ? value.substring(0, value.length()
                                                                                                        - 1) : value));
    }

    public ValueExp getValueExp() {
        return Query.value(this.getLiteralValue());
    }
}
