/*
 * One value bound to an attribute name for an insert, made from any of several Java types. Each
 * constructor hands the pair to the inherited setAttribValuePair. The overload used there follows
 * the static type of the value passed in.
 */
package com.melrotia.dbms.args;

import com.melrotia.dbms.query.PersistableEnum;

import java.sql.Timestamp;

@SuppressWarnings("unused")
public final class InsertArg
        extends SqlArg {


    private static final long serialVersionUID = 8695882301469637459L;

    public InsertArg(final String attribName, final boolean val) {
        setAttribValuePair(attribName, val);
    }

    public InsertArg(final String attribName, final byte val) {
        setAttribValuePair(attribName, val);
    }

    public InsertArg(final String attribName, final short val) {
        setAttribValuePair(attribName, val);
    }

    public InsertArg(final String attribName, final int val) {
        setAttribValuePair(attribName, val);
    }

    public InsertArg(final String attribName, final long val) {
        setAttribValuePair(attribName, val);
    }

    public InsertArg(final String attribName, final double val) {
        setAttribValuePair(attribName, val);
    }

    public InsertArg(final String attribName, final float val) {
        setAttribValuePair(attribName, val);
    }

    public InsertArg(final String attribName, final String stringValue) {
        setAttribValuePair(attribName, stringValue);
    }

    public InsertArg(final String attribName, final byte[] val) {
        setAttribValuePair(attribName, val);
    }

    public InsertArg(final String attribName, final Timestamp val) {
        setAttribValuePair(attribName, val);
    }

    /**
     * Enum values take this overload rather than the Object one, since PersistableEnum is more
     * specific.
     */
    public InsertArg(final String attribName, final PersistableEnum val) {
        setAttribValuePair(attribName, val);
    }

    /**
     * Catch-all for other reference types. A bare null value matches several overloads here and
     * won't compile, so callers must cast it to pick one.
     */
    public InsertArg(final String attribName, final Object val) {
        setAttribValuePair(attribName, val);
    }
}
