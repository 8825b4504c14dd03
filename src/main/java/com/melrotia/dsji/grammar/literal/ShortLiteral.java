/*
 * Short literal node that stores a Short the caller has already converted and always reports
 * Short.class as its type.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.polydsl.grammar.StatementException;

public class ShortLiteral
        extends GenericLiteral<Short> {

    /**
     * No parsing or range check happens here, so the value is stored exactly as passed.
     */
    public ShortLiteral(final Short value) {
        super(value);
    }

    @Override
    public Class<?> getExprClass(final DsjiEvaluationContext evalContext,
                                 final Variables variables,
                                 final ExprContext exprContext) throws StatementException {
        return Short.class;
    }
}
