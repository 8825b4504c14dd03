/*
 * Holds one array setter and one field setter per primitive type for TypeProxy, plus a cast helper
 * that converts a boxed Character or Number to a target primitive type. Each setter casts the
 * right-hand value to its exact wrapper class and unboxes it, so a different wrapper, such as an
 * Integer given to the long setter, throws ClassCastException, and null throws
 * NullPointerException. Reflection then widens where allowed, so the char setters can also store
 * into an int array or field.
 */
package com.melrotia.dsji.type;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public final class PrimitiveTypes {

  /**
   * Not instantiable; every member is static.
   */
  private PrimitiveTypes() {
  }

  public static final TypeProxy.ArraySetter charArraySetter = new TypeProxy.ArraySetter() {
    @Override
    public void setArrayValue(Object array, int index, Object rhs) {
      Array.setChar(array, index, (Character) rhs);
    }
  };
  /**
   * Field.setChar throws IllegalAccessException for an inaccessible or final field, and that
   * propagates to the caller; the other field setters behave the same.
   */
  public static final TypeProxy.FieldSetter charFieldSetter = new TypeProxy.FieldSetter() {
    @Override
    public void setFieldValue(Field field, Object lhs, Object rhs)
            throws IllegalAccessException {
      field.setChar(lhs, (Character) rhs);
    }
  };

  public static final TypeProxy.ArraySetter booleanArraySetter = new TypeProxy.ArraySetter() {
    @Override
    public void setArrayValue(Object array, int index, Object rhs) {
      Array.setBoolean(array, index, (Boolean) rhs);
    }
  };
  public static final TypeProxy.FieldSetter booleanFieldSetter = new TypeProxy.FieldSetter() {
    @Override
    public void setFieldValue(Field field, Object lhs, Object rhs)
            throws IllegalAccessException {
      field.setBoolean(lhs, (Boolean) rhs);
    }
  };

  public static final TypeProxy.ArraySetter byteArraySetter = new TypeProxy.ArraySetter() {
    @Override
    public void setArrayValue(Object array, int index, Object rhs) {
      Array.setByte(array, index, (Byte) rhs);
    }
  };
  public static final TypeProxy.FieldSetter byteFieldSetter = new TypeProxy.FieldSetter() {
    @Override
    public void setFieldValue(Field field, Object lhs, Object rhs)
            throws IllegalAccessException {
      field.setByte(lhs, (Byte) rhs);
    }
  };

  public static final TypeProxy.ArraySetter shortArraySetter = new TypeProxy.ArraySetter() {
    @Override
    public void setArrayValue(Object array, int index, Object rhs) {
      Array.setShort(array, index, (Short) rhs);
    }
  };
  public static final TypeProxy.FieldSetter shortFieldSetter = new TypeProxy.FieldSetter() {
    @Override
    public void setFieldValue(Field field, Object lhs, Object rhs)
            throws IllegalAccessException {
      field.setShort(lhs, (Short) rhs);
    }
  };

  public static final TypeProxy.ArraySetter intArraySetter = new TypeProxy.ArraySetter() {
    @Override
    public void setArrayValue(Object array, int index, Object rhs) {
      Array.setInt(array, index, (Integer) rhs);
    }
  };
  public static final TypeProxy.FieldSetter intFieldSetter = new TypeProxy.FieldSetter() {
    @Override
    public void setFieldValue(Field field, Object lhs, Object rhs)
            throws IllegalAccessException {
      field.setInt(lhs, (Integer) rhs);
    }
  };

  public static final TypeProxy.ArraySetter longArraySetter = new TypeProxy.ArraySetter() {
    @Override
    public void setArrayValue(Object array, int index, Object rhs) {
      Array.setLong(array, index, (Long) rhs);
    }
  };
  public static final TypeProxy.FieldSetter longFieldSetter = new TypeProxy.FieldSetter() {
    @Override
    public void setFieldValue(Field field, Object lhs, Object rhs)
            throws IllegalAccessException {
      field.setLong(lhs, (Long) rhs);
    }
  };

  public static final TypeProxy.ArraySetter floatArraySetter = new TypeProxy.ArraySetter() {
    @Override
    public void setArrayValue(Object array, int index, Object rhs) {
      Array.setFloat(array, index, (Float) rhs);
    }
  };
  public static final TypeProxy.FieldSetter floatFieldSetter = new TypeProxy.FieldSetter() {
    @Override
    public void setFieldValue(Field field, Object lhs, Object rhs)
            throws IllegalAccessException {
      field.setFloat(lhs, (Float) rhs);
    }
  };

  public static final TypeProxy.ArraySetter doubleArraySetter = new TypeProxy.ArraySetter() {
    @Override
    public void setArrayValue(Object array, int index, Object rhs) {
      Array.setDouble(array, index, (Double) rhs);
    }
  };
  public static final TypeProxy.FieldSetter doubleFieldSetter = new TypeProxy.FieldSetter() {
    @Override
    public void setFieldValue(Field field, Object lhs, Object rhs)
            throws IllegalAccessException {
      field.setDouble(lhs, (Double) rhs);
    }
  };

  /**
   * Converts val to the primitive type castClass and returns it boxed; val must be non-null
   * because its class is read first. A Character goes through a primitive cast, so 'A' to int
   * gives 65, and any Number uses its narrowing accessor, so Integer 300 to byte gives 44.
   */
  public static Object cast(Class<?> castClass, Object val) {
    final Class<?> clazz = val.getClass();
    if (clazz == Character.class) {
      final char c = ((Character) val);
      if (castClass == byte.class)
        return (byte) c;
      if (castClass == short.class)
        return (short) c;
      if (castClass == int.class)
        return (int) c;
      if (castClass == long.class)
        return (long) c;
      if (castClass == float.class)
        return (float) c;
      if (castClass == double.class)
        return (double) c;
    }
    else if (Number.class.isAssignableFrom(clazz)) {
      // Every Number subclass takes this path through the same accessors.
      final Number n = (Number) val;
      if (castClass == byte.class)
        return n.byteValue();
      if (castClass == short.class)
        return n.shortValue();
      if (castClass == int.class)
        return n.intValue();
      if (castClass == long.class)
        return n.longValue();
      if (castClass == float.class)
        return n.floatValue();
      if (castClass == double.class)
        return n.doubleValue();
    }
    // Reached when the source is neither Character nor Number, or when castClass is not one of the
    // six numeric primitives, boolean and char included.
    throw new ClassCastException();
  }
}
