/*
 * Base for data read from open-typed MBean attributes; it holds the attribute name and provides
 * static helpers that render a CompositeType. describe prints one sorted key-and-type row for each
 * item, indented by one tab per depth level.
 */
package com.talbetor.shellobjects;

import com.google.common.primitives.Primitives;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.Utils;

import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;

@IncludeInDocs
public abstract class OpenTypeData {
    private String attribName;

    @Hidden
    protected OpenTypeData(final String attribName) {
        this.attribName = attribName;
    }

    public String getAttribName() {
        return this.attribName;
    }

    @Hidden
    public static String describe(final CompositeType compositeType,
                                  final int depth) {

        final StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            prefix.append("\t");
        }

        // Each row is "key,type" split on the comma into two columns, with the tab prefix as
        // indentation; rows are sorted before rendering.
        final FixedWidthColumns cols = new FixedWidthColumns(2, ",", prefix.toString());
        for (final String key : compositeType.keySet()) {
            cols.add(String.format("%s,%s", key, getTypeName(compositeType.getType(key))));
        }

        return cols.sort().toString();
    }

    protected static String getTypeName(final OpenType<?> openType) {
        // For example, java.lang.Integer loads as a wrapper class and becomes int, while
        // java.lang.String is kept as is before the final simple-name step.
        final String className = openType.getTypeName();
        String retval = className;
        try {
            final Class<?> clazz = Class.forName(className);
            if (Primitives.isWrapperType(clazz))
                retval = Primitives.unwrap(clazz).getName();
        }
        catch (ClassNotFoundException e) {
            // Ignore
        }
        return Utils.getSimpleClassName(retval);
    }

    protected static String getPrefix(final int depth) {
        final StringBuilder prefix = new StringBuilder();
        // Depth 0 yields an empty string; depth 2 yields two tabs.
        for (int i = 0; i < depth; i++) {
            prefix.append("\t");
        }
        return prefix.toString();
    }
}
