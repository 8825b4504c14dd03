/*
 * String literal node whose stored value is the string text, always typed as String.class.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.polydsl.grammar.StatementException;

public class StringLiteral
        extends GenericLiteral<String> {

    public StringLiteral(final String s) {
        super(s);
    }

    @Override
    public Class<?> getExprClass(final DsjiEvaluationContext evalContext,
                                 final Variables variables,
                                 final ExprContext exprContext) throws StatementException {
        return String.class;
    }

    @Override
    public String toString() {
        // The text is wrapped in double quotes for display only. Embedded quotes and backslashes
        // are printed as they are, without escaping.
        return "\"" + this.getLiteralValue() + "\"";
    }
}
