/*
 * Pairs each type constant with one TypeProxy, built when the enum class is initialized and
 * returned through getTypeProxy under the TypeManager.EnumHasTypeProxy contract. Most proxies are
 * a PojoProxy built from either a bare Class or a serializer. Some proxies add a true flag as a
 * second argument. The character, boolean and numeric entries instead add a pair of setters from
 * PrimitiveTypes.
 */
package com.melrotia.dsji;

import com.melrotia.dsji.grammar.expr.LambdaBody;
import com.melrotia.dsji.grammar.expr.MethodPointer;
import com.melrotia.dsji.shellobjects.LambdaOutput;
import com.melrotia.dsji.type.LambdaSerializer;
import com.melrotia.dsji.type.NullProxy;
import com.melrotia.dsji.type.PojoProxy;
import com.melrotia.dsji.type.PojoSerializer;
import com.melrotia.dsji.type.PrimitiveTypes;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.type.TypeProxy;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanServerNotification;
import javax.management.ObjectName;

public enum DsjiTypes implements TypeManager.EnumHasTypeProxy {
  /**
   * Null reuses the shared NULL_PROXY instance instead of building a new PojoProxy like every
   * other constant.
   */
  Null(NullProxy.NULL_PROXY),
  Object(new PojoProxy<>(Object.class)),

  Collection(new PojoProxy<>(Collection.class)),
  List(new PojoProxy<>(List.class)),
  ArrayList(new PojoProxy<>(ArrayList.class)),
  Set(new PojoProxy<>(Set.class)),
  HashSet(new PojoProxy<>(HashSet.class)),
  Map(new PojoProxy<>(Map.class)),
  HashMap(new PojoProxy<>(HashMap.class)),

  /**
   * Variables and Logger take their serializers from DsjiSerializers, so that class is touched
   * while this enum initializes; Variables goes through getSerializer while Logger passes the
   * constant itself.
   */
  Variables(new PojoProxy<>(DsjiSerializers.Variables.getSerializer())),
  Logger(new PojoProxy<>(DsjiSerializers.Logger)),
  LambdaOutput(new PojoProxy<>(LambdaOutput.class)),
  /**
   * LambdaBody and MethodPointer share LambdaSerializer, each given its class and a name string
   * equal to the constant's own name.
   */
  LambdaBody(new PojoProxy<>(new LambdaSerializer(LambdaBody.class, "LambdaBody"))),
  MethodPointer(new PojoProxy<>(new LambdaSerializer(MethodPointer.class, "MethodPointer"))),
  AttributeChangeNotification(new PojoProxy<>(new PojoSerializer(AttributeChangeNotification.class))),
  MBeanServerNotification(new PojoProxy<>(new PojoSerializer(MBeanServerNotification.class))),
  /**
   * ObjectName, Timestamp and the String through BigDecimal group pass true as the second
   * PojoProxy argument, which AttributeChangeNotification, MBeanServerNotification and Class leave
   * out.
   */
  ObjectName(new PojoProxy<>(new PojoSerializer(ObjectName.class), true)),
  Timestamp(new PojoProxy<>(new PojoSerializer(Timestamp.class), true)),
  Class(new PojoProxy<>(new PojoSerializer(Class.class))),

  String(new PojoProxy<>(new PojoSerializer(String.class), true)),
  Date(new PojoProxy<>(new PojoSerializer(Date.class), true)),
  Number(new PojoProxy<>(new PojoSerializer(Number.class), true)),
  BigInteger(new PojoProxy<>(new PojoSerializer(BigInteger.class), true)),
  BigDecimal(new PojoProxy<>(new PojoSerializer(BigDecimal.class), true)),

  /**
   * Each boxed type and its primitive twin, such as Character and char, are separate constants
   * that reuse the same array and field setters; only the class given to PojoSerializer differs.
   */
  CHARACTER(new PojoProxy<>(new PojoSerializer(Character.class), PrimitiveTypes.charArraySetter, PrimitiveTypes.charFieldSetter)),
  CHARACTER_P(new PojoProxy<>(new PojoSerializer(char.class), PrimitiveTypes.charArraySetter, PrimitiveTypes.charFieldSetter)),

  BOOLEAN(new PojoProxy<>(new PojoSerializer(Boolean.class), PrimitiveTypes.booleanArraySetter, PrimitiveTypes.booleanFieldSetter)),
  BOOLEAN_P(new PojoProxy<>(new PojoSerializer(boolean.class), PrimitiveTypes.booleanArraySetter, PrimitiveTypes.booleanFieldSetter)),

  BYTE(new PojoProxy<>(new PojoSerializer(Byte.class), PrimitiveTypes.byteArraySetter, PrimitiveTypes.byteFieldSetter)),
  BYTE_P(new PojoProxy<>(new PojoSerializer(byte.class), PrimitiveTypes.byteArraySetter, PrimitiveTypes.byteFieldSetter)),

  SHORT(new PojoProxy<>(new PojoSerializer(Short.class), PrimitiveTypes.shortArraySetter, PrimitiveTypes.shortFieldSetter)),
  SHORT_P(new PojoProxy<>(new PojoSerializer(short.class), PrimitiveTypes.shortArraySetter, PrimitiveTypes.shortFieldSetter)),

  INTEGER(new PojoProxy<>(new PojoSerializer(Integer.class), PrimitiveTypes.intArraySetter, PrimitiveTypes.intFieldSetter)),
  INTEGER_P(new PojoProxy<>(new PojoSerializer(int.class), PrimitiveTypes.intArraySetter, PrimitiveTypes.intFieldSetter)),

  LONG(new PojoProxy<>(new PojoSerializer(Long.class), PrimitiveTypes.longArraySetter, PrimitiveTypes.longFieldSetter)),
  LONG_P(new PojoProxy<>(new PojoSerializer(long.class), PrimitiveTypes.longArraySetter, PrimitiveTypes.longFieldSetter)),

  FLOAT(new PojoProxy<>(new PojoSerializer(Float.class), PrimitiveTypes.floatArraySetter, PrimitiveTypes.floatFieldSetter)),
  FLOAT_P(new PojoProxy<>(new PojoSerializer(float.class), PrimitiveTypes.floatArraySetter, PrimitiveTypes.floatFieldSetter)),

  DOUBLE(new PojoProxy<>(new PojoSerializer(Double.class), PrimitiveTypes.doubleArraySetter, PrimitiveTypes.doubleFieldSetter)),
  DOUBLE_P(new PojoProxy<>(new PojoSerializer(double.class), PrimitiveTypes.doubleArraySetter, PrimitiveTypes.doubleFieldSetter));

  /**
   * Enum constants are serialized by name alone, so after deserialization this proxy comes from
   * the constant itself rather than from the stream.
   */
  private final transient TypeProxy typeProxy;

  DsjiTypes(final TypeProxy typeProxy) { this.typeProxy = typeProxy; }

  public TypeProxy getTypeProxy() { return typeProxy; }
}
