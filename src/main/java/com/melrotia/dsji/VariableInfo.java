/*
 * Serializable snapshot of one variable, holding its name, class, array flag, type and value
 * descriptions, a webDavValue string and the live value itself.
 */
package com.melrotia.dsji;

import java.io.Serializable;

public class VariableInfo
    implements Serializable {

  private static final long serialVersionUID = -6507086083672412680L;
  private final String name;
  private final boolean anArray;
  private final String typeDesc;
  private final String valueDesc;
  private final Class<?> clazz;
  private final String webDavValue;
  /**
   * Transient, so getValue returns null after a serialization round trip while the name, class,
   * flag and strings survive.
   */
  private final transient Object value;

  public VariableInfo(String name, Class<?> clazz, boolean anArray, String typeDesc, String valueDesc, String webDavValue, Object value) {
    this.name = name;
    this.clazz = clazz;
    this.anArray = anArray;
    this.typeDesc = typeDesc;
    this.valueDesc = valueDesc;
    this.webDavValue = webDavValue;
    this.value = value;
  }

  public String getName() { return name; }

  public boolean isAnArray() { return anArray; }

  public String getTypeDesc() { return typeDesc; }

  public String getValueDesc() { return valueDesc; }

  public Class<?> getClazz() { return clazz; }

  public String getWebDavValue() { return webDavValue; }

  public Object getValue() { return value; }
}
