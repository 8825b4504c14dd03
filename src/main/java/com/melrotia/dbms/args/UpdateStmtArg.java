/*
 * Pairs an attribute name for an update statement with either a Java type or a byte array, through
 * SqlArg's constructors rather than setAttribValuePair.
 */
package com.melrotia.dbms.args;

@SuppressWarnings("unused")
public final class UpdateStmtArg
        extends SqlArg {

    private static final long serialVersionUID = 4091676087906628358L;

    public UpdateStmtArg(final String attribName, Class<?> clazz) {
        super(attribName, clazz);
    }

    public UpdateStmtArg(final String attribName, final byte[] val) {
        super(attribName, val);
    }
}
