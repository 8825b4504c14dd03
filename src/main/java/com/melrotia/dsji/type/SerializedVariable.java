/*
 * Read-only view of a stored variable: its value, id, serializer name, timestamp and array flag.
 */
package com.melrotia.dsji.type;

import java.util.Date;

public interface SerializedVariable {
  Object getValueAsObject();

  long getVariableId();

  String getSerializerName();

  String getValueAsString();

  Date getLastModified();

  boolean isAnArray();

  String getName();
}
