package com.melrotia.dsji.grammar;

/**
 * Operators of the DSJI language. toString() gives the DSJI spelling, because stored lambdas are
 * saved as their text and parsed again.
 */
public enum DsjiOperator {
    OR("||"),
    AND("&&"),
    NOT("!"),
    EQEQ("=="),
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
    /**
     * POSITIVE, NEGATIVE and the increment and decrement pairs print the same as other constants,
     * so a symbol alone doesn't name one constant.
     */
    POSITIVE("+"),
    NEGATIVE("-"),
    PREINC("++"),
    PREDEC("--"),
    POSTINC("++"),
    POSTDEC("--"),
    EQ("="),
    PLUSEQ("+="),
    MINUSEQ("-="),
    MULTEQ("*="),
    DIVEQ("/=");

    private final String symbol;

    DsjiOperator(final String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() { return this.symbol; }
}
