/*
 * Statement error for an unknown constructor.
 */
package com.melrotia.polydsl.grammar;

public class NoSuchConstructorException
        extends StatementException {
    private static final long serialVersionUID = 3925746259282306494L;

    public NoSuchConstructorException(final String constructorName) {
        // Unlike the attribute and type errors, the name is inserted without quoting.
        super("No such constructor: %s", constructorName);
    }
}
