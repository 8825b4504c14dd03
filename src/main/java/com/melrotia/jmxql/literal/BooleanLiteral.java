/*
 * Boolean literal whose JMX value is built with Query.value; two shared instances cover true and
 * false.
 */
package com.melrotia.jmxql.literal;

import javax.management.Query;
import javax.management.ValueExp;

public class BooleanLiteral
        extends GenericLiteral<Boolean> {
    public static final BooleanLiteral aTrue = new BooleanLiteral("true");
    public static final BooleanLiteral aFalse = new BooleanLiteral("false");

    public BooleanLiteral(final String text) {
        // Any text but "true", in any case, gives false, so "yes" becomes false.
        super(text.equalsIgnoreCase("true"));
    }

    public ValueExp getValueExp() {
        return Query.value(this.getLiteralValue());
    }
}
