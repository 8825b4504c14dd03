/*
 * Evaluates a cast expression of the form (Type)expr. It resolves the named type, reads the
 * operand's value from child 0, and casts it. Wrapper values headed for a primitive type go
 * through PrimitiveTypes, and everything else uses Class.cast. Cast failures come back as
 * StatementException.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.primitives.Primitives;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.type.PrimitiveTypes;
import com.melrotia.polydsl.grammar.StatementException;

public class CastExpr
        extends ExprWithDelegate {

  public final String castName;

  public CastExpr(final String castName,
                  final GenericExpr expr) {
    super(false, expr);
    this.castName = castName;
  }

  private String getCastName() {
    return this.castName;
  }

  public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                    final Variables variables,
                                    final ExprContext exprContext)
          throws StatementException {

    // The operand's getClassForName resolves the name, and the operand's value is read from its
    // own context.
    final Class<?> castClass = getExpr(0).getClassForName(evalContext, getCastName());
    final Object val = getValue(evalContext, variables, exprContext, 0);

    final Object castVal;
    try {
      // A primitive target with a wrapper value, such as (int) applied to a Double, goes through
      // PrimitiveTypes. Class.cast returns null unchanged and throws for a non-null value it
      // cannot cast.
      if (castClass.isPrimitive() && val != null && Primitives.isWrapperType(val.getClass()))
        castVal = PrimitiveTypes.cast(castClass, val);
      else
        castVal = castClass.cast(val);
    }
    catch (ClassCastException e) {
      // The message uses simple class names, and null when the operand value was null.
      throw new StatementException("ClassCastException: Cannot cast %s to %s",
                                   (val != null) ? val.getClass().getSimpleName() : "null",
                                   castClass.getSimpleName());
    }

    return ExprValue.create(evalContext, this, castVal);
  }

  /**
   * Returns the cast class as resolved, without the primitive-to-wrapper mapping of the base
   * method.
   */
  public Class<?> getExprClass(final DsjiEvaluationContext evalContext,
                               final Variables variables,
                               final ExprContext exprContext)
          throws StatementException {
    return getExpr(0).getClassForName(evalContext, getCastName());
  }

  public String toString() {
    return String.format("(%s)%s", getCastName(), getExpr(0));
  }
}
