/*
 * Base for constant expression nodes. It holds one final value, wraps it in an ExprValue when
 * evaluated, and validates by asking the subclass for its fixed expression class. Subclasses
 * supply getExprClass and may override validation or display.
 */
package com.melrotia.dsji.grammar.literal;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.ExprWithoutDelegate;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.grammar.UnsupportedTypeException;

public abstract class GenericLiteral<T>
        extends ExprWithoutDelegate {

    private final T literalValue;

    public GenericLiteral(final T literalValue) {
        // Every literal is registered under the same name, "literal", and passes false to the
        // expression base.
        super("literal", false);
        this.literalValue = literalValue;
    }

    @Override
    public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                      final Variables variables,
                                      final ExprContext exprContext) throws UnsupportedTypeException {
        return ExprValue.create(evalContext, this, this.getLiteralValue());
    }

    public T getLiteralValue() {
        return this.literalValue;
    }

    @Override
    public Class<?> validateTypes(final DsjiEvaluationContext evalContext,
                                  final Variables variables,
                                  final ExprContext exprContext) throws StatementException {
        // A literal has no operands to check, so validation reduces to the type the subclass
        // declares.
        return this.getExprClass(evalContext, variables, exprContext);
    }

    @Override
    public String toString() {
        // A null value would throw NullPointerException here, which is why NullLiteral overrides
        // this method.
        return this.getLiteralValue().toString();
    }
}
