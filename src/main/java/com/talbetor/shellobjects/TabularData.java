/*
 * Wraps a JMX TabularData together with an attribute name so it can be used in the shell, turning
 * each row into this package's CompositeData wrapper. Lookups pass their index values straight to
 * the JMX table. describe renders a table type's index names and column types, and toString prints
 * every row.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.PrintString;

import java.util.Iterator;
import java.util.List;

import javax.management.openmbean.CompositeType;
import javax.management.openmbean.TabularType;

@IncludeInDocs
public class TabularData
        extends OpenTypeData {

    /**
     * Class name of the JMX TabularData interface, not of this wrapper class.
     */
    @Hidden public static final String JMX_TABULAR_DATA = javax.management.openmbean.TabularData.class.getName();

    private final javax.management.openmbean.TabularData tabularData;

    @Hidden
    public TabularData(final String attribName, final javax.management.openmbean.TabularData tabularData) {
        super(attribName);
        this.tabularData = tabularData;
    }

    @Hidden
    private javax.management.openmbean.TabularData getTabularData() {
        return this.tabularData;
    }

    @Hidden
    public TabularType getTabularType() {
        return getTabularData().getTabularType();
    }

    public boolean containsKey(final Object ... vals) {
        // The varargs arrive as an Object[], which is the key form the JMX table expects. The
        // values must follow the order of getIndexNames.
        return getTabularData().containsKey(vals);
    }

    public CompositeData get(final Object ... vals) {
        final javax.management.openmbean.CompositeData val = getTabularData().get(vals);
        // A missing key returns null rather than an empty wrapper. A found row is wrapped with an
        // empty attribute name.
        if (val == null)
            return null;
        else
            return new CompositeData("", val);
    }

    public List<String> getIndexNames() {
        return getTabularType().getIndexNames();
    }

    @Hidden
    public static String describe(final TabularType tabularType, final int depth) {
        final PrintString ps = new PrintString();

        // @formatter:off
        ps.printf("%sIndex name%s: %s\n",
                  getPrefix(depth),
                  (tabularType.getIndexNames().size() == 1) ? "" : "s",
                  Joiner.on(", ").join(tabularType.getIndexNames()));
        // @formatter:on

        final FixedWidthColumns cols = new FixedWidthColumns(2, ",", getPrefix(depth));

        final CompositeType compositeType = tabularType.getRowType();
        for (final Iterator<String> it = compositeType.keySet().iterator(); it.hasNext(); ) {
            final String key = it.next();
            cols.add(String.format("%s,%s", key, getTypeName(compositeType.getType(key))));
        }

        ps.print(cols.sort());

        return ps.toString();
    }

    @Override
    public String toString() {
        final PrintString ps = new PrintString();

        // The header is printed only when an attribute name is set. Rows are wrapped with "" so
        // they print no header of their own.
        if (!Strings.isNullOrEmpty(getAttribName()))
            ps.printf("%s:\n", getAttribName());

        // values() gives untyped objects, hence the cast to the JMX CompositeData. Each row is
        // printed on its own line.
        for (final Object obj : getTabularData().values()) {
            final CompositeData compositeData =
                    new CompositeData("", (javax.management.openmbean.CompositeData) obj);
            ps.println(compositeData);
        }

        return ps.toString();
    }
}
