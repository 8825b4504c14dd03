package com.melrotia.jmxql;

/**
 * Operators of the JmxQL filter language; toString() gives the JmxQL spelling.
 */
public enum JmxQLOperator {
    /**
     * Logical operators are words; POSITIVE and NEGATIVE print the same as PLUS and MINUS.
     */
    OR("or"),
    AND("and"),
    EQ("="),
    NOTEQ("!="),
    GT(">"),
    GTEQ(">="),
    LT("<"),
    LTEQ("<="),
    PLUS("+"),
    MINUS("-"),
    MULT("*"),
    DIV("/"),
    MOD("%"),
    POSITIVE("+"),
    NEGATIVE("-"),
    NOT("not");

    private final String symbol;

    JmxQLOperator(final String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() { return this.symbol; }
}
