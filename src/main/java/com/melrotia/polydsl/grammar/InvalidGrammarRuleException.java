/*
 * Unchecked failure raised when a grammar rule cannot be invoked by name; it keeps the underlying
 * cause.
 */
package com.melrotia.polydsl.grammar;

public class InvalidGrammarRuleException
        extends RuntimeException {
    private static final long serialVersionUID = -7250702376003603389L;

    public InvalidGrammarRuleException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
