/*
 * Adapts the shell's TabularData values to the expression language's type-proxy scheme,
 * serializing through a PojoSerializer for TabularDataSupport. Field access by name is not
 * supported and always ends in NoSuchAttributeException once its argument checks pass. describe
 * lists the columns of the row type, while toString prints a single CompositeData value or a
 * numbered array of them.
 */
package com.talbetor.jmx;

import com.talbetor.shellobjects.CompositeData;
import com.talbetor.shellobjects.TabularData;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.type.PojoSerializer;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.NoSuchAttributeException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.FixedWidthColumns;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import javax.management.openmbean.CompositeType;
import javax.management.openmbean.TabularDataSupport;

public class TabularDataProxy
        extends TypeProxy {

    public TabularDataProxy() {
        super(new PojoSerializer(TabularDataSupport.class), false);
    }

    @Override
    public Class<TabularData> getProxyClass() {
        return TabularData.class;
    }

    @Override
    public Object getFieldValue(final DsjiEvaluationContext evalContext,
                                final Variables variables,
                                final ExprContext exprContext,
                                final GenericExpr expr,
                                final String attr)
            throws StatementException {

        Utils.checkNotNull(expr, "Expr");
        Utils.checkNotNullOrEmpty(attr, "Attribute name");

        // The argument checks run first, so a null expr or an empty attribute name fails there
        // rather than with NoSuchAttributeException.
        throw new NoSuchAttributeException(attr);
    }

    @Override
    public String describe(String name, ExprValue exprValue)
            throws StatementException {

        Utils.checkNotNull(exprValue, "ObjectValue");

        final FixedWidthColumns cols = new FixedWidthColumns(2, ",", "\t");
        // The value is read as TabularData, so the description lists its row type's
        // keys and simple type names.
        final TabularData tdata = (TabularData) exprValue.getObjectValue();
        final CompositeType ctype = tdata.getTabularType().getRowType();

        for (String key : ctype.keySet())
            cols.add(String.format("%s,%s", key, Utils.getSimpleClassName(ctype.getType(key).getTypeName())));

        return cols.sort().toString();
    }

    @Override
    public String toString(ExprValue exprValue)
            throws StatementException {

        Utils.checkNotNull(exprValue, "ObjectValue");

        // For an array, each element is prefixed by its index in brackets. A multi-line element
        // starts on the next line, a single-line one follows a space: for example "[0] x" then
        // "[1]" followed by a newline and the lines. An empty array gives a fixed message instead.
        if (exprValue.isArray()) {
            final CompositeData[] array = (CompositeData[]) exprValue.getObjectValue();
            int i = 0;
            final PrintString ps = new PrintString();
            if (array.length == 0)
                ps.print("No CompositeData array elements.");
            else
                for (CompositeData compositeData : array) {
                    final String str = compositeData.toString();
                    ps.printf("[%d]%s%s\n", i++, str.contains("\n") ? "\n" : " ", str);
                }
            return ps.toString();
        }
        else {
            // A non-array value is cast to the shell CompositeData and its toString is returned
            // unchanged.
            final CompositeData compositeData = (CompositeData) exprValue.getObjectValue();
            return compositeData.toString();
        }

    }
}
