/*
 * Long literal node that parses source text, accepts a trailing L, and always reports Long.class
 * as its type.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.polydsl.grammar.StatementException;

public class LongLiteral
        extends GenericLiteral<Long> {

    public LongLiteral(final String value) {
        // A final 'L' or 'l' is stripped before Long.valueOf runs, so "42L" becomes 42. Null text
        // gives 0, while "L" alone or other malformed text throws NumberFormatException.
        super(Long.valueOf(((value != null) ? (value.toUpperCase().endsWith("L")) ? value.substring(0, value.length() - 1) : value : "0")));
    }

    @Override
    public Class<?> getExprClass(final DsjiEvaluationContext evalContext,
                                 final Variables variables,
                                 final ExprContext exprContext) throws StatementException {
        return Long.class;
    }
}
