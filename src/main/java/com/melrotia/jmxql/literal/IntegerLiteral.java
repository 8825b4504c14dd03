/*
 * Integer literal built from source text or an Integer, turned into a JMX numeric value.
 */
package com.melrotia.jmxql.literal;

import javax.management.Query;
import javax.management.ValueExp;

public class IntegerLiteral
        extends GenericLiteral<Integer> {
    public IntegerLiteral(final String value) {
        // Text that is not a decimal int, e.g. "2147483648", makes Integer.valueOf throw
        // NumberFormatException.
        super(Integer.valueOf(value));
    }

    public IntegerLiteral(final Integer value) {
        super(value);
    }

    public ValueExp getValueExp() {
        return Query.value(this.getLiteralValue());
    }
}
