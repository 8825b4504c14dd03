/*
 * An expression whose value is fetched from a ValueSource on each getExprValue call rather than
 * computed from children. It is built with no children and reports itself read-only.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.polydsl.grammar.StatementException;

public class ValueSourceExpr
        extends ExprWithoutDelegate
{
    /**
     * Held as a raw type, so the fetched value is handled as a plain Object.
     */
    private final ValueSource valueSource;

    public ValueSourceExpr(final String name, final ValueSource valueSource)
    {
        super(name, false);
        this.valueSource = valueSource;
    }

    @Override
    public boolean isReadOnly()
    {
        return true;
    }

    private ValueSource getValueSource()
    {
        return valueSource;
    }

    @Override
    public ExprValue getExprValue(final DsjiEvaluationContext evalContext, final Variables variables, final ExprContext exprContext)
            throws StatementException
    {
        // The source is queried on every call with no caching here, so a changing source yields
        // fresh values.
        final Object val = getValueSource().getValue(evalContext);
        return ExprValue.create(evalContext, this, val);
    }
}
