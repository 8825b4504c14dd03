/*
 * Holds one named SQL parameter, its value and a ValueType tag, and writes the value into a JDBC
 * PreparedStatement. Subclasses fill it through the protected setAttribValuePair overloads, each
 * of which records the name, the value and the matching tag together. The Object overload sends
 * runtime values to the typed overloads, and the Class constructor seeds a placeholder of the
 * requested type. applyValue later switches on the tag to choose the setter and cast the value, so
 * the value and the tag must always agree.
 */
package com.melrotia.dbms.args;

import com.melrotia.dbms.query.PersistableEnum;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public abstract class SqlArg
        implements Serializable {

    private static final long serialVersionUID = 1654274568111291276L;
    private ValueType type = null;
    private String attribName = null;
    private Object value = null;

    protected SqlArg() {
    }

    /**
     * Seeds a typed placeholder so the tag is fixed before a real value arrives. Numeric classes
     * get zero, Boolean gets true, and String, Timestamp and PersistableEnum get null. For
     * example, ("age", Integer.class) stores Integer 0 tagged Integer, so applyValue(1, ps) calls
     * ps.setInt(1, 0). Object.class goes through the Object overload with null and ends up tagged
     * String. Any other class throws IllegalArgumentException.
     */
    protected <T> SqlArg(final String attribName, Class<T> clazz) {

        if (clazz == String.class)
            this.setAttribValuePair(attribName, (String)null);
        else if (clazz == Boolean.class)
            this.setAttribValuePair(attribName, true);
        else if (clazz == Byte.class)
            this.setAttribValuePair(attribName, (byte)0);
        else if (clazz == Short.class)
            this.setAttribValuePair(attribName, (short)0);
        else if (clazz == Integer.class)
            this.setAttribValuePair(attribName, 0);
        else if (clazz == Long.class)
            this.setAttribValuePair(attribName, (long)0);
        else if (clazz == Float.class)
            this.setAttribValuePair(attribName, (float)0);
        else if (clazz == Double.class)
            this.setAttribValuePair(attribName, (double)0);
        else if (clazz == Timestamp.class)
            this.setAttribValuePair(attribName, (Timestamp)null);
        else if (clazz == PersistableEnum.class)
            this.setAttribValuePair(attribName, (PersistableEnum)null);
        else if (clazz == Object.class)
            this.setAttribValuePair(attribName, (Object)null);
        else
            throw new IllegalArgumentException("Unsupported type: " + clazz.getName() + " as InsertStmtArg");
    }

    protected SqlArg(final String attribName, final byte[] val) {
        this.setAttribValuePair(attribName, val);
    }


    /**
     * The tag that decides which PreparedStatement setter applyValue uses. Constant, Embedded and
     * Unknown have no case there and fall into its throwing default branch.
     */
    public enum ValueType {
        Boolean,
        Byte,
        Short,
        Integer,
        Long,
        Double,
        Float,
        String,
        Timestamp,
        Bytes,
        PersistableEnum,
        Constant,
        Embedded,
        Unknown
    }


    /**
     * The typed overloads box primitives into the value field, and applyValue unboxes them again
     * according to the tag set here.
     */
    protected final void setAttribValuePair(final String attribName, final boolean val) {
        this.setAttribName(attribName);
        this.setValue(val);
        this.setType(ValueType.Boolean);
    }

    protected final void setAttribValuePair(final String attribName, final byte val) {
        this.setAttribName(attribName);
        this.setValue(val);
        this.setType(ValueType.Byte);
    }

    protected final void setAttribValuePair(final String attribName, final short val) {
        this.setAttribName(attribName);
        this.setValue(val);
        this.setType(ValueType.Short);
    }

    protected final void setAttribValuePair(final String attribName, final int val) {
        this.setAttribName(attribName);
        this.setValue(val);
        this.setType(ValueType.Integer);
    }

    protected final void setAttribValuePair(final String attribName, final long val) {
        this.setAttribName(attribName);
        this.setValue(val);
        this.setType(ValueType.Long);
    }

    protected final void setAttribValuePair(final String attribName, final double val) {
        this.setAttribName(attribName);
        this.setValue(val);
        this.setType(ValueType.Double);
    }

    protected final void setAttribValuePair(final String attribName, final float val) {
        this.setAttribName(attribName);
        this.setValue(val);
        this.setType(ValueType.Float);
    }

    protected final void setAttribValuePair(final String attribName, final String val) {
        this.setAttribName(attribName);
        this.setValue(val);
        this.setType(ValueType.String);
    }

    protected final void setAttribValuePair(final String attribName, final byte[] val) {
        this.setAttribName(attribName);
        this.setValue(val);
        this.setType(ValueType.Bytes);
    }

    protected final void setAttribValuePair(final String attribName, final Timestamp val) {
        this.setAttribName(attribName);
        this.setValue(val);
        this.setType(ValueType.Timestamp);
    }

    protected final void setAttribValuePair(final String attribName, final PersistableEnum val) {
        this.setAttribName(attribName);
        this.setValue(val);
        this.setType(ValueType.PersistableEnum);
    }

    /**
     * A null becomes a null String. PersistableEnum is tested before the generic Enum branch so it
     * keeps its int mapping, and any other enum is stored as its name(): a constant RED is stored
     * as "RED" tagged String.
     */
    protected final void setAttribValuePair(final String attribName, final Object val) {
        // Wrappers are unboxed so that the primitive overloads are chosen instead of this one
        if (val == null)
            setAttribValuePair(attribName, (String)null);
        else if (val instanceof String)
            this.setAttribValuePair(attribName, (String)val);
        else if (val instanceof Timestamp)
            this.setAttribValuePair(attribName, (Timestamp)val);
        else if (val instanceof byte[])
            this.setAttribValuePair(attribName, (byte[])val);
        else if (val instanceof Boolean)
            this.setAttribValuePair(attribName, ((Boolean)val).booleanValue());
        else if (val instanceof Byte)
            this.setAttribValuePair(attribName, ((Byte)val).byteValue());
        else if (val instanceof Short)
            this.setAttribValuePair(attribName, ((Short)val).shortValue());
        else if (val instanceof Integer)
            this.setAttribValuePair(attribName, ((Integer)val).intValue());
        else if (val instanceof Long)
            this.setAttribValuePair(attribName, ((Long)val).longValue());
        else if (val instanceof Double)
            this.setAttribValuePair(attribName, ((Double)val).doubleValue());
        else if (val instanceof Float)
            this.setAttribValuePair(attribName, ((Float)val).floatValue());
        else if (val instanceof PersistableEnum)
            this.setAttribValuePair(attribName, (PersistableEnum)val);
        else if (val instanceof Enum)
            this.setAttribValuePair(attribName, ((Enum)val).name());
        else
            throw new IllegalArgumentException("Unsupported type: " + val.getClass().getName() + " for attribute: " +
                                               attribName + " in setAttribValuePair()");
    }

    private ValueType getType() {
        return this.type;
    }

    public String getAttribName() {
        return this.attribName;
    }

    /**
     * True only after setType was given Constant. No setAttribValuePair overload sets that tag,
     * and setType is package-private, so only code in this package can mark an argument constant.
     */
    public boolean isConstant() {
        return (this.getType() == ValueType.Constant);
    }

    void setAttribName(final String attribName) {
        this.attribName = attribName;
    }

    /**
     * This replaces the value but not the tag, so the new value must be of the wrapper class the
     * current tag expects. For example, a Long given to an Integer-tagged argument makes
     * applyValue throw ClassCastException.
     */
    public void setValue(final Object objectVal) {
        this.value = objectVal;
    }

    void setType(final ValueType type) {
        this.type = type;
    }

    /**
     * k is the JDBC parameter index, counted from 1. Each case casts the value to the class its
     * tag implies and calls the matching setter. A null value under String, Timestamp or Bytes is
     * passed straight to the setter, while under a primitive tag or PersistableEnum it throws
     * NullPointerException.
     */
    public void applyValue(final int k,
                           final PreparedStatement ps)
            throws SQLException {
        // An argument made with the no-arg constructor and never filled has a null tag, and
        // switching on it throws NullPointerException before the default branch is reached.
        switch (this.getType()) {
            case String:
                ps.setString(k, (String)this.value);
                break;

            case Boolean:
                final boolean val = (Boolean)value;
                ps.setBoolean(k, val);
                break;

            case Byte:
                ps.setByte(k, (Byte)this.value);
                break;

            case Short:
                ps.setShort(k, (Short)this.value);
                break;

            case Integer:
                ps.setInt(k, (Integer)this.value);
                break;

            case Long:
                ps.setLong(k, (Long)this.value);
                break;

            case Double:
                ps.setDouble(k, (Double)this.value);
                break;

            case Float:
                ps.setFloat(k, (Float)this.value);
                break;

            case Bytes:
                ps.setBytes(k, (byte[])this.value);
                break;

            case Timestamp:
                ps.setTimestamp(k, (Timestamp)this.value);
                break;

            // The enum is written as the int from its getValue(), not as its name.
            case PersistableEnum:
                ps.setInt(k, ((PersistableEnum)this.value).getValue());
                break;

            // Reached for Constant, Embedded and Unknown, which this method cannot bind.
            default:
                throw new IllegalArgumentException("In applyValue() parameter " +
                                                   this.attribName +
                                                   " not assigned value.  Has type: " + type);
        }
    }
}
