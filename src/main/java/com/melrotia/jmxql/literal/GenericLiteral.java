/*
 * Base for typed literal nodes that hold one immutable value and print it with toString.
 */
package com.melrotia.jmxql.literal;

import com.melrotia.jmxql.AbstractQueryExpr;

public abstract class GenericLiteral<T>
        extends AbstractQueryExpr {
    private final T literalValue;

    public GenericLiteral(final T literalValue) {
        super("literal", null);
        this.literalValue = literalValue;
    }

    public T getLiteralValue() {
        return this.literalValue;
    }

    public String toString() {
        // Concatenating with "" prints a null value as "null" instead of throwing.
        return "" + this.getLiteralValue();
    }
}
