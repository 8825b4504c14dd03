/*
 * Wraps a JMX CompositeData value with the attribute name it came from, for display in the shell.
 * describe lists a composite type's keys with their type names in two sorted columns indented by
 * depth. toString prints an optional attribute-name header, then one sorted key/value row per key.
 * Arrays are summarized by element type and length, and nested composite or tabular values by
 * class name only.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Strings;
import com.talbetor.jmx.MBeanProxy;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.PrintString;

import java.lang.reflect.Array;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.TabularDataSupport;

@IncludeInDocs
public class CompositeData
    extends OpenTypeData {
  @Hidden
  public static final String JMX_COMPOSITE_DATA =
      javax.management.openmbean.CompositeData.class.getName();

  private final javax.management.openmbean.CompositeData compositeData;


  @Hidden
  public CompositeData(final String attribName, final javax.management.openmbean.CompositeData compositeData) {
    super(attribName);
    this.compositeData = compositeData;
  }

  @Hidden
  private javax.management.openmbean.CompositeData getCompositeData() {
    return compositeData;
  }

  @Hidden
  public boolean containsKey(final String key) {
    return getCompositeData().containsKey(key);
  }

  @Hidden
  public Object get(final String key) {
    return getCompositeData().get(key);
  }

  @Hidden
  public CompositeType getCompositeType() {
    return getCompositeData().getCompositeType();
  }

  @Hidden
  public static String describe(final CompositeType compositeType,
                                final int depth)
  {
    // Rows are comma-separated pairs split into two columns, e.g. key "used" gives "used,<type
    // name>"; the indent prefix comes from depth.
    final FixedWidthColumns cols =
        new FixedWidthColumns(2, ",", getPrefix(depth));
    for (final String key : compositeType.keySet()) {
      final OpenType openType = compositeType.getType(key);
      final String desc = key;
      final String typeName = getTypeName(openType);
      cols.add(String.format("%s,%s", desc, typeName));
    }

    return cols.sort().toString();
  }

  @Override
  public String toString() {
    final PrintString ps = new PrintString();
    // The header line is printed only when the attribute name is neither null nor empty.
    if (!Strings.isNullOrEmpty(getAttribName()))
      ps.printf("%s:\n", getAttribName());

    // Columns are split on "|=|" and prefixed with a tab, so each row renders as key, colon, then
    // value.
    final FixedWidthColumns cols = new FixedWidthColumns(2, "|=|", "\t");
    for (final String key : getCompositeType().keySet()) {
      final Object obj = getCompositeData().get(key);
      final String valStr;
      if (obj == null) {
        valStr = "null";
      }
      else {
        // An empty array prints "array of size zero". Otherwise only the first element is wrapped
        // to name the type, e.g. three elements give "<wrapper class>[3]".
        if (obj.getClass().isArray()) {
          final int size = Array.getLength(obj);
          if (size == 0) {
            valStr = String.format("array of size zero");
          }
          else {
            final Object openTypeWrapper = MBeanProxy
                .getOpenTypeWrapper("", Array.get(obj, 0));
            valStr = String.format("%s[%d]", openTypeWrapper.getClass().getSimpleName(), size);
          }
        }
        else if ((obj instanceof CompositeDataSupport)
                 || (obj instanceof TabularDataSupport))
          valStr = obj.getClass().getSimpleName();
        else {
          valStr = obj.toString();
        }
      }

      cols.add(String.format("%s:%s%s", key, "|=|", valStr));
    }

    // Rows are sorted before printing, so output order does not follow the composite type's key
    // order.
    ps.print(cols.sort().toString());
    return ps.toString();
  }
}
