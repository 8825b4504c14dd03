/*
 * Boolean literal node: the text is turned into a Boolean once, when the node is built, and type
 * checks always report Boolean.class, whatever the context or variables.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.polydsl.grammar.StatementException;

public class BooleanLiteral
        extends GenericLiteral<Boolean> {

    public static final BooleanLiteral aTrue = new BooleanLiteral("true");
    public static final BooleanLiteral aFalse = new BooleanLiteral("false");


    public BooleanLiteral(final String s) {
        // Matching ignores case, so "TRUE" gives true and any other text, such as "yes" or "1",
        // gives false. A null argument throws NullPointerException here.
        super(s.equalsIgnoreCase("true"));
    }

    @Override
    public Class<?> getExprClass(final DsjiEvaluationContext evalContext,
                                 final Variables variables,
                                 final ExprContext exprContext) throws StatementException {
        return Boolean.class;
    }
}
