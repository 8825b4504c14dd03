/*
 * One value bound to an attribute name for an update, built from many Java types through the
 * inherited setAttribValuePair. A one-string form marks the argument as a constant.
 */
package com.melrotia.dbms.args;

import com.melrotia.dbms.query.PersistableEnum;

import java.sql.Timestamp;

@SuppressWarnings("unused")
public final class UpdateArg
        extends SqlArg {

    private static final long serialVersionUID = -7102932331073964485L;

    /**
     * The string goes in as the name with a null value, and the cast selects the String overload.
     * setType runs after the pair, so Constant is what remains whatever the pair call set.
     */
    public UpdateArg(final String val) {
        this.setAttribValuePair(val, (String)null);
        this.setType(ValueType.Constant);
    }

    /**
     * Object catch-all; the more specific overloads below win for String, byte[], Timestamp and
     * PersistableEnum, and a bare null value matches several of them and won't compile.
     */
    public UpdateArg(final String attribName, final Object val) {
        this.setAttribValuePair(attribName, val);
    }

    public UpdateArg(final String attribName, final String val) {
        this.setAttribValuePair(attribName, val);
    }

    public UpdateArg(final String attribName, final boolean val) {
        this.setAttribValuePair(attribName, val);
    }

    public UpdateArg(final String attribName, final byte val) {
        this.setAttribValuePair(attribName, val);
    }

    public UpdateArg(final String attribName, final short val) {
        this.setAttribValuePair(attribName, val);
    }

    public UpdateArg(final String attribName, final int val) {
        this.setAttribValuePair(attribName, val);
    }

    public UpdateArg(final String attribName, final long val) {
        this.setAttribValuePair(attribName, val);
    }

    public UpdateArg(final String attribName, final double val) {
        this.setAttribValuePair(attribName, val);
    }

    public UpdateArg(final String attribName, final float val) {
        this.setAttribValuePair(attribName, val);
    }

    public UpdateArg(final String attribName, final byte[] val) {
        this.setAttribValuePair(attribName, val);
    }

    public UpdateArg(final String attribName, final Timestamp val) {
        this.setAttribValuePair(attribName, val);
    }

    public UpdateArg(final String attribName, final PersistableEnum val) {
        this.setAttribValuePair(attribName, val);
    }
}
