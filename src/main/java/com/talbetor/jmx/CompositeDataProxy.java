/*
 * Lets the DSJI expression layer treat CompositeData objects as a typed value. Field access on an
 * expression reads a composite item by key. describe lists the composite type's keys with their
 * type names, and toString renders either one value or an indexed array. The proxy registers
 * against the CompositeData class, while its serializer is built for CompositeDataSupport.
 */
package com.talbetor.jmx;

import com.talbetor.shellobjects.CompositeData;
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

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;

public class CompositeDataProxy
        extends TypeProxy {

    public CompositeDataProxy() {
        super(new PojoSerializer(CompositeDataSupport.class), false);
    }

    @Override
    public Class<CompositeData> getProxyClass() { return CompositeData.class; }

    @Override
    public Object getFieldValue(final DsjiEvaluationContext evalContext,
                                final Variables variables,
                                final ExprContext exprContext,
                                final GenericExpr expr,
                                final String fieldName) throws StatementException {
        Utils.checkNotNull(expr, "Expr");
        Utils.checkNotNullOrEmpty(fieldName, "Attribute name");
        // The expression is evaluated here, so a result that is not a CompositeData fails with a
        // ClassCastException rather than a statement error.
        final CompositeData compositeData = (CompositeData) expr.getValue(evalContext, variables, exprContext);
        // Checking the key first turns an unknown field into NoSuchAttributeException instead of
        // returning whatever get yields for a missing key.
        if (!compositeData.containsKey(fieldName))
            throw new NoSuchAttributeException(fieldName);
        return compositeData.get(fieldName);
    }

    @Override
    public String describe(final String name, final ExprValue exprValue) throws StatementException {
        Utils.checkNotNull(exprValue, "ObjectValue");
        final FixedWidthColumns cols = new FixedWidthColumns(2, ",", "\t");
        final CompositeData cdata = (CompositeData) exprValue.getObjectValue();
        final CompositeType ctype = cdata.getCompositeType();
        // Each row is "key,TypeName", with the type name taken from the composite type and passed
        // through Utils.getSimpleClassName; rows follow the type's declared keys, not the values
        // present, and are sorted before printing.
        for (final String key : ctype.keySet())
            cols.add(String.format("%s,%s", key, Utils.getSimpleClassName(ctype.getType(key).getTypeName())));
        return cols.sort().toString();
    }

    @Override
    public String toString(final ExprValue exprValue) throws StatementException {
        Utils.checkNotNull(exprValue, "ObjectValue");
        if (exprValue.isArray()) {
            final CompositeData[] array = (CompositeData[]) exprValue.getObjectValue();
            int i = 0;
            final PrintString ps = new PrintString();
            // An empty array prints a fixed message instead of an empty string.
            if (array.length == 0) {
                ps.print("No CompositeData array elements.");
            }
            else {
                for (final CompositeData compositeData : array) {
                    final String str = compositeData.toString();
                    // Multi-line element text starts on the line after its index, and single-line
                    // text follows it after a space: "a=1" at index 0 prints "[0] a=1".
                    ps.printf("[%d]%s%s\n", i++, str.contains("\n") ? "\n" : " ", str);
                }
            }
            return ps.toString();
        }
        else {
            final CompositeData compositeData = (CompositeData) exprValue.getObjectValue();
            return compositeData.toString();
        }
    }
}
