package com.melrotia.dsji.grammar.literal;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.polydsl.grammar.StatementException;

/**
 * Literal with a Double value, parsed from a decimal such as "1.5", "2." or ".5".
 */
public class DoubleLiteral
        extends GenericLiteral<Double> {

    public DoubleLiteral(final Double value) {
        super(value);
    }

    /**
     * Double.valueOf also accepts "1e3", "NaN" and a trailing "d"; other text throws
     * NumberFormatException.
     */
    public static DoubleLiteral valueOf(final String value) {
        // A null string gives 0, like LongLiteral.
        return new DoubleLiteral(Double.valueOf((value != null) ? value : "0"));
    }

    @Override
    public Class<?> getExprClass(final DsjiEvaluationContext evalContext,
                                 final Variables variables,
                                 final ExprContext exprContext) throws StatementException {
        // The type is Double whatever the variables or context hold.
        return Double.class;
    }
}
