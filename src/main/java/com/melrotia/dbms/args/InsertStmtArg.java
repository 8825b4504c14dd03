/*
 * Pairs an attribute name for an insert statement with either a Java type or a byte array, through
 * SqlArg's constructors rather than setAttribValuePair.
 */
package com.melrotia.dbms.args;

@SuppressWarnings("unused")
public final class InsertStmtArg
        extends SqlArg {

    private static final long serialVersionUID = 5697222401544759240L;

    public InsertStmtArg(final String attribName, Class<?> clazz) {
        super(attribName, clazz);
    }

    public InsertStmtArg(final String attribName, final byte[] val) {
        super(attribName, val);
    }
}
