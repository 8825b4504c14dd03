/*
 * Literal for null; it holds a null value and offers one shared instance.
 */
package com.melrotia.jmxql.literal;

public class NullLiteral
        extends GenericLiteral<Object> {
    public static final NullLiteral aNull = new NullLiteral();

    public NullLiteral() {
        super(null);
    }

    /**
     * Prints the keyword directly rather than relying on the inherited null-to-text conversion.
     */
    public String toString() {
        return "null";
    }
}
