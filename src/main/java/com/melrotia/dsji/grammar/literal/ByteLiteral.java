/*
 * Byte literal node that stores a Byte the caller has already converted and always reports
 * Byte.class as its type. Evaluation and validation come from GenericLiteral.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.polydsl.grammar.StatementException;

public class ByteLiteral
        extends GenericLiteral<Byte> {

    /**
     * No parsing happens here, so the value is stored exactly as passed, including null.
     */
    public ByteLiteral(final Byte value) {
        super(value);
    }

    @Override
    public Class<?> getExprClass(final DsjiEvaluationContext evalContext,
                                 final Variables variables,
                                 final ExprContext exprContext) throws StatementException {
        return Byte.class;
    }
}
