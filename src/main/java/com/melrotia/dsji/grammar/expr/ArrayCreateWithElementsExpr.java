/*
 * Evaluates an array creation written with its initial elements, such as new T[]{a, b}. It passes
 * no size expression to the parent and takes the length from the element list. It evaluates each
 * element in its own child context, in list order, and stores each one through the type proxy's
 * array setter.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Joiner;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.StatementException;

import java.lang.reflect.Array;
import java.util.List;

public class ArrayCreateWithElementsExpr
        extends ArrayCreateExpr {

  public ArrayCreateWithElementsExpr(final String className,
                                     final List<GenericExpr> exprList) {
    super(className, null, exprList);
  }

  public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                    final Variables variables,
                                    final ExprContext exprContext)
          throws StatementException {

    // Resolves the element type through the constructor-checking lookup rather than the plain
    // lookup the parent uses.
    final TypeProxy typeProxy = evalContext.getSessionContext().getTypeManager()
                                           .getTypeProxyForSimpleNameWithConstructorCheck(getName());

    final Class<?> clazz = typeProxy.getProxyClass();
    // The length counts every list entry, so {a, b, c} gives an array of length 3.
    final int length = getExprList().size();
    final Object newArray = Array.newInstance(clazz, length);

    int cnt = 0;
    for (final GenericExpr childExpr : getExprList()) {
      if (childExpr == null)
        continue;

      final ExprContext childExprContext = exprContext.getChildExprContext(childExpr);
      // Each element is evaluated fresh here, not read from an earlier evaluation.
      final Object initVal = childExpr.evaluateAndGetValue(evalContext, variables, childExprContext);
      // The proxy's array setter stores the value into the reflectively created array at the next
      // position.
      typeProxy.getArraySetter().setArrayValue(newArray, cnt++, initVal);
    }

    return ExprValue.create(evalContext, this, newArray);
  }

  public String toString() {
    return String.format("new %s[]{%s}", getName(), Joiner.on(", ").join(exprListToStringList()));
  }
}
