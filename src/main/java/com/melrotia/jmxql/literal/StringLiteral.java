/*
 * String literal that yields a JMX string value and prints itself quoted.
 */
package com.melrotia.jmxql.literal;

import javax.management.Query;
import javax.management.StringValueExp;

public class StringLiteral
        extends GenericLiteral<String> {
    public StringLiteral(final String value) {
        super(value);
    }

    /**
     * Returns the narrower StringValueExp so string-match statements accept it as a pattern.
     */
    public StringValueExp getValueExp() {
        return Query.value(this.getLiteralValue());
    }

    public String toString() {
        // Wraps the value in double quotes, so abc prints as "abc".
        return "\"" + this.getLiteralValue() + "\"";
    }
}
