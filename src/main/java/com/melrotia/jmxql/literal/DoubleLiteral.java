package com.melrotia.jmxql.literal;

import javax.management.Query;
import javax.management.ValueExp;

public class DoubleLiteral
        extends GenericLiteral<Double> {
    public DoubleLiteral(final Double value) {
        super(value);
    }

    public static DoubleLiteral valueOf(final String value) {
        // Null text becomes 0, like LongLiteral.
        return new DoubleLiteral(Double.valueOf(value == null ? "0" : value));
    }

    public ValueExp getValueExp() {
        // A Double resolves to Query.value(Number), so the filter compares it as a number.
        return Query.value(this.getLiteralValue());
    }
}
