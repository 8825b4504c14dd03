/*
 * Statement error for an unknown method.
 */
package com.melrotia.polydsl.grammar;

public class NoSuchMethodNameException
        extends StatementException {
    private static final long serialVersionUID = -6126668409560901949L;

    public NoSuchMethodNameException(final String s) {
        // The method name is inserted unquoted.
        super("No such method: %s", s);
    }
}
