/*
 * Maps one Java field to a database column and reads and writes that field by reflection. The
 * second constructor chooses a value type from the field's declared class, and with it the
 * ResultSet getter that reads that type by column label and the Field.get accessor that reads the
 * field from an object. The first constructor marks the field as embedded and keeps the schema of
 * its type instead. getFieldValue feeds getInsertArg, getUpdateArg and getWhereArg. The setValue
 * overloads write values back into an object, and getPersistableEnumByValue turns a stored int
 * code back into its enum constant.
 */
package com.melrotia.dbms.query;

import com.google.common.collect.Maps;
import com.melrotia.dbms.args.InsertArg;
import com.melrotia.dbms.args.SqlArg;
import com.melrotia.dbms.args.UpdateArg;
import com.melrotia.dbms.args.WhereArg;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class FieldAttrib {

    private final Field field;
    private final String dbFieldName;
    private final String sequenceName;
    private final SqlArg.ValueType fieldType;
    /**
     * ResultSet accessor that takes a column label, such as ResultSet.getInt(String); null for
     * embedded and Unknown fields.
     */
    private final Method getResultSetValueMethod;
    /**
     * Field.get(Object) when set, invoked with the field as receiver; null only for Unknown
     * fields.
     */
    private final Method getFieldValueMethod;
    private final boolean isInsertable;
    private final boolean isPersistableEnum;
    /**
     * Schema of the field's type; set only by the embedded constructor and null otherwise.
     */
    private final ClassSchema embeddedSchema;
    /**
     * Maps each constant's getValue() code to the constant; created only in the PersistableEnum
     * branch and null for every other field.
     */
    private Map<Integer, PersistableEnum> persistableEnumValues = null;

    // embedded constructor
    public FieldAttrib(final Field field)
            throws SQLException {
        this.field = field;
        // An embedded field maps to no single column, so its name and sequence are empty and it is
        // not insertable by itself.
        this.dbFieldName = "";
        this.sequenceName = "";
        this.isInsertable = false;
        this.isPersistableEnum = false;
        this.fieldType = SqlArg.ValueType.Embedded;
        // Looks up the schema of the field's declared type, which getEmbeddedSchema exposes to
        // callers.
        this.embeddedSchema = ClassSchema.getClassSchema(this.getField().getType(), false);
        // There is no ResultSet getter because an embedded value is not read from one column;
        // getFieldValue rejects Embedded through its default branch, while setValue accepts it.
        this.getResultSetValueMethod = null;
        this.getFieldValueMethod = getGetObjectMethod("get");
    }

    /**
     * The declared class is tested in order against String, boolean, byte, short, int, long,
     * double and float (primitive or wrapper), byte[] and Timestamp, and only then against the
     * isPersistableEnum flag. A flag set on one of those types is therefore stored but does not
     * affect the type. For example, an int field gets Integer with ResultSet.getInt(String).
     */
    public FieldAttrib(final Field field, final String dbFieldName, final String sequenceName,
                       final boolean isInsertable, final boolean isPersistableEnum) {
        this.field = field;
        this.dbFieldName = dbFieldName;
        this.sequenceName = sequenceName;
        this.isInsertable = isInsertable;
        this.isPersistableEnum = isPersistableEnum;
        this.embeddedSchema = null;

        final Class<?> fieldClazz = this.getField().getType();

        if (fieldClazz == String.class) {
            this.fieldType = SqlArg.ValueType.String;
            this.getResultSetValueMethod = getGetResultSetMethod("getString");
            this.getFieldValueMethod = getGetObjectMethod("get");
        }
        else if ((fieldClazz == boolean.class) || (fieldClazz == Boolean.class)) {
            this.fieldType = SqlArg.ValueType.Boolean;
            this.getResultSetValueMethod = getGetResultSetMethod("getBoolean");
            // Field.get boxes primitive fields and returns boxed fields as they are.
            this.getFieldValueMethod = getGetObjectMethod("get");
        }
        else if ((fieldClazz == byte.class) || (fieldClazz == Byte.class)) {
            this.fieldType = SqlArg.ValueType.Byte;
            this.getResultSetValueMethod = getGetResultSetMethod("getByte");
            this.getFieldValueMethod = getGetObjectMethod("get");
        }
        else if ((fieldClazz == short.class) || (fieldClazz == Short.class)) {
            this.fieldType = SqlArg.ValueType.Short;
            this.getResultSetValueMethod = getGetResultSetMethod("getShort");
            this.getFieldValueMethod = getGetObjectMethod("get");
        }
        else if ((fieldClazz == int.class) || (fieldClazz == Integer.class)) {
            this.fieldType = SqlArg.ValueType.Integer;
            this.getResultSetValueMethod = getGetResultSetMethod("getInt");
            this.getFieldValueMethod = getGetObjectMethod("get");
        }
        else if ((fieldClazz == long.class) || (fieldClazz == Long.class)) {
            this.fieldType = SqlArg.ValueType.Long;
            this.getResultSetValueMethod = getGetResultSetMethod("getLong");
            this.getFieldValueMethod = getGetObjectMethod("get");
        }
        else if ((fieldClazz == double.class) || (fieldClazz == Double.class)) {
            this.fieldType = SqlArg.ValueType.Double;
            this.getResultSetValueMethod = getGetResultSetMethod("getDouble");
            this.getFieldValueMethod = getGetObjectMethod("get");
        }
        else if ((fieldClazz == float.class) || (fieldClazz == Float.class)) {
            this.fieldType = SqlArg.ValueType.Float;
            this.getResultSetValueMethod = getGetResultSetMethod("getFloat");
            this.getFieldValueMethod = getGetObjectMethod("get");
        }
        else if (fieldClazz.getName().equals("[B")) {
            this.fieldType = SqlArg.ValueType.Bytes;
            this.getResultSetValueMethod = getGetResultSetMethod("getBytes");
            this.getFieldValueMethod = getGetObjectMethod("get");
        }
        else if (fieldClazz == Timestamp.class) {
            this.fieldType = SqlArg.ValueType.Timestamp;
            this.getResultSetValueMethod = getGetResultSetMethod("getTimestamp");
            this.getFieldValueMethod = getGetObjectMethod("get");
        }
        else if (this.isPersistableEnum()) {
            this.fieldType = SqlArg.ValueType.PersistableEnum;
            this.getResultSetValueMethod = getGetResultSetMethod("getInt");
            this.getFieldValueMethod = getGetObjectMethod("get");
            this.persistableEnumValues = Maps.newHashMap();

            // Unchecked cast: the field's class is treated as an enum type whose constants
            // implement PersistableEnum.
            final Class<PersistableEnum> enumClazz = (Class<PersistableEnum>) fieldClazz;
            final List<PersistableEnum> vals = Arrays.asList(enumClazz.getEnumConstants());
            for (final PersistableEnum val : vals) {
                final PersistableEnum penum = val;
                // A later constant with the same code replaces an earlier one in the map.
                // Constants coded 1 and 2 give two entries, and getPersistableEnumByValue(2)
                // returns the second constant.
                this.persistableEnumValues.put(penum.getValue(), penum);
            }
        }
        else {
            // Any other class ends here, including an enum whose flag is false; getFieldValue and
            // setValue then throw SQLException for this field.
            this.fieldType = SqlArg.ValueType.Unknown;
            this.getResultSetValueMethod = null;
            this.getFieldValueMethod = null;
        }
    }

    /**
     * Resolves the ResultSet getter that has one String parameter, so "getLong" gives
     * getLong(String); returns null if no such method exists.
     */
    private Method getGetResultSetMethod(final String methodName) {
        try {
            return ResultSet.class.getMethod(methodName, String.class);
        }
        catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Resolves a Field method taking one Object, so "get" gives Field.get(Object). Invoking it
     * with the field as receiver and the owning object as argument returns the field's value.
     */
    private Method getGetObjectMethod(final String methodName) {
        try {
            return Field.class.getMethod(methodName, Object.class);
        }
        catch (NoSuchMethodException e) {
            return null;
        }
    }

    public Method getResultSetValueMethod() {
        return getResultSetValueMethod;
    }

    private Method getFieldValueMethod() {
        return getFieldValueMethod;
    }

    public SqlArg.ValueType getFieldType() {
        return fieldType;
    }

    public ClassSchema getEmbeddedSchema() {
        return embeddedSchema;
    }

    public boolean isPersistableEnum() {
        return isPersistableEnum;
    }

    private Map<Integer, PersistableEnum> getPersistableEnumValues() {
        return persistableEnumValues;
    }

    public Field getField() {
        return field;
    }

    public String getDbFieldName() {
        return dbFieldName;
    }

    public String getSequenceName() {
        return sequenceName;
    }

    public String getFieldName() {
        return this.getField().getName();
    }

    public boolean isInsertable() {
        return isInsertable;
    }

    /**
     * True only for attributes made by the embedded constructor.
     */
    public boolean isEmbedded() {
        return this.fieldType == SqlArg.ValueType.Embedded;
    }

    /**
     * Reads the field from obj by invoking Field.get reflectively. Any failure is rethrown as
     * SQLException carrying the original exception's class name and message. A persistable-enum
     * field returns the constant itself, not its code. Embedded and Unknown attributes reach the
     * default branch and throw.
     */
    public Object getFieldValue(final Object obj)
            throws SQLException {
        switch (this.getFieldType()) {
            case String:
            case Timestamp:
            case Bytes:
            case Boolean:
            case Byte:
            case Short:
            case Integer:
            case Long:
            case Double:
            case Float:
            case PersistableEnum:
                try {
                    return this.getFieldValueMethod().invoke(this.getField(), obj);
                }
                catch (Exception e) {
                    throw new SQLException(e.getClass().getName() + " - " + e.getMessage());
                }
            default:
                throw new SQLException("Unknown type: " + this.getFieldType() + " for " + this.getFieldName());
        }
    }

    /**
     * Writes a boxed value; for primitive types the cast unboxes it, so val must be the matching
     * wrapper and non-null, or a ClassCastException or NullPointerException escapes.
     */
    public void setValue(final Object obj, final Object val)
            throws SQLException, IllegalAccessException {
        switch (this.getFieldType()) {
            case String:
            case Timestamp:
            case Bytes:
            case Embedded:
                this.getField().set(obj, val);
                break;
            case Boolean:
                this.getField().setBoolean(obj, (Boolean) val);
                break;
            case Byte:
                this.getField().setByte(obj, (Byte) val);
                break;
            case Short:
                this.getField().setShort(obj, (Short) val);
                break;
            case Integer:
                this.getField().setInt(obj, (Integer) val);
                break;
            case Long:
                this.getField().setLong(obj, (Long) val);
                break;
            case Double:
                this.getField().setDouble(obj, (Double) val);
                break;
            case Float:
                this.getField().setFloat(obj, (Float) val);
                break;
            // Persistable enum values are written as the resolved constant.
            case PersistableEnum:
                this.getField().set(obj, val);
                break;
            default:
                throw new SQLException("Unknown type: " + this.getFieldType() + " for " + field.getName());
        }
    }

    /**
     * The primitive overloads write directly without checking the mapped type, and Field's own
     * conversion rules decide the outcome, so an int written into a long field succeeds by
     * widening.
     */
    public void setValue(final Object obj, final boolean val)
            throws IllegalAccessException {
        this.getField().setBoolean(obj, val);
    }

    public void setValue(final Object obj, final byte val)
            throws IllegalAccessException {
        this.getField().setByte(obj, val);
    }

    public void setValue(final Object obj, final short val)
            throws IllegalAccessException {
        this.getField().setShort(obj, val);
    }

    public void setValue(final Object obj, final int val)
            throws IllegalAccessException {
        this.getField().setInt(obj, val);
    }

    public void setValue(final Object obj, final long val)
            throws IllegalAccessException {
        this.getField().setLong(obj, val);
    }

    public void setValue(final Object obj, final double val)
            throws IllegalAccessException {
        this.getField().setDouble(obj, val);
    }

    public void setValue(final Object obj, final float val)
            throws IllegalAccessException {
        this.getField().setFloat(obj, val);
    }

    /**
     * Pairs the column name with the field's current value for an insert; fails the same way
     * getFieldValue does for embedded fields.
     */
    public InsertArg getInsertArg(final Object obj)
            throws SQLException {
        return new InsertArg(this.getDbFieldName(), this.getFieldValue(obj));
    }

    public UpdateArg getUpdateArg(final Object obj)
            throws SQLException {
        return new UpdateArg(this.getDbFieldName(), this.getFieldValue(obj));
    }

    /**
     * A where argument carries only the value, not the column name.
     */
    public WhereArg getWhereArg(final Object obj)
            throws SQLException {
        return new WhereArg(this.getFieldValue(obj));
    }

    /**
     * Maps a stored code back to its constant, or returns null if no constant has that code; the
     * map exists only for persistable-enum attributes.
     */
    public Object getPersistableEnumByValue(final int val) {
        return this.getPersistableEnumValues().get(val);
    }
}
