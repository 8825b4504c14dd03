/*
 * Null literal held as one shared instance, whose value is null and whose type is reported as
 * Object.class.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.polydsl.grammar.StatementException;

public class NullLiteral
        extends GenericLiteral<Object> {

    /**
     * The constructor is private, so this is the only instance and callers can compare against it
     * by identity.
     */
    public static final NullLiteral aNull = new NullLiteral();

    private NullLiteral() {
        super(null);
    }

    @Override
    public Class<?> getExprClass(final DsjiEvaluationContext evalContext,
                                 final Variables variables,
                                 final ExprContext exprContext) throws StatementException {
        return Object.class;
    }

    @Override
    public String toString() {
        // The override is needed because the inherited toString would dereference the null value.
        return "null";
    }
}
