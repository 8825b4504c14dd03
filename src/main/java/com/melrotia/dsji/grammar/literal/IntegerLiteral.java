/*
 * Integer literal node built either from source text or from a ready Integer, and always typed as
 * Integer.class.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.polydsl.grammar.StatementException;

public class IntegerLiteral
        extends GenericLiteral<Integer> {

    public IntegerLiteral(final String value) {
        // Integer.valueOf parses plain decimal text, so null, a suffix, or an out-of-range value
        // such as "2147483648" throws NumberFormatException during construction.
        super(Integer.valueOf(value));
    }

    public IntegerLiteral(final Integer value) {
        super(value);
    }

    @Override
    public Class<?> getExprClass(final DsjiEvaluationContext evalContext,
                                 final Variables variables,
                                 final ExprContext exprContext) throws StatementException {
        return Integer.class;
    }
}
