/*
 * One value for a where clause, with no attribute name. Every constructor passes null as the name
 * and the value in the type the caller gave, so the overload used follows the value's static type.
 */
package com.melrotia.dbms.args;

import com.melrotia.dbms.query.PersistableEnum;

import java.sql.Timestamp;

@SuppressWarnings("unused")
public final class WhereArg
        extends SqlArg {

    private static final long serialVersionUID = 3846828312727646037L;

    /**
     * A single String is taken as the value here, unlike UpdateArg's one-string constructor, which
     * uses it as the name.
     */
    public WhereArg(final String val) {
        this.setAttribValuePair(null, val);
    }

    public WhereArg(final boolean val) {
        this.setAttribValuePair(null, val);
    }

    public WhereArg(final byte val) {
        this.setAttribValuePair(null, val);
    }

    public WhereArg(final short val) {
        this.setAttribValuePair(null, val);
    }

    public WhereArg(final int val) {
        this.setAttribValuePair(null, val);
    }

    public WhereArg(final long val) {
        this.setAttribValuePair(null, val);
    }

    public WhereArg(final double val) {
        this.setAttribValuePair(null, val);
    }

    public WhereArg(final float val) {
        this.setAttribValuePair(null, val);
    }

    public WhereArg(final byte[] val) {
        this.setAttribValuePair(null, val);
    }

    public WhereArg(final Timestamp val) {
        this.setAttribValuePair(null, val);
    }

    public WhereArg(final PersistableEnum val) {
        this.setAttribValuePair(null, val);
    }

    /**
     * A bare null won't compile against these overloads; cast it to the intended type.
     */
    public WhereArg(final Object val) {
        this.setAttribValuePair(null, val);
    }
}
