/*
 * Evaluates a sized array creation such as new T[n]. The element type name is resolved through the
 * type manager, and names that yield a NullProxy are rejected. The size expression is kept apart
 * from the child list and has its own context inside ArrayCreateExprContext. It is read as an
 * integer, and the array is built by reflection.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.compare.ArrayCreateExprContext;
import com.melrotia.dsji.grammar.reference.ArrayIndexReference;
import com.melrotia.dsji.type.NullProxy;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;

import java.lang.reflect.Array;
import java.util.List;

public class ArrayCreateExpr
        extends ExprWithoutDelegate {

  /**
   * Kept outside the child list, so validation and the context type have to handle it separately.
   */
  private final GenericExpr sizeExpr;

  public ArrayCreateExpr(final String className,
                         final GenericExpr sizeExpr,
                         final List<GenericExpr> exprList) {
    super(className, false, exprList);
    this.sizeExpr = sizeExpr;
  }

  /**
   * computeExprValue casts its context to ArrayCreateExprContext, so contexts for this node must
   * come from this method.
   */
  public ArrayCreateExprContext newExprContext(final String name, final ExprContext oldExprContext) {
    return new ArrayCreateExprContext(this, oldExprContext);
  }

  public void validateExpr()
          throws ParserException {
    super.validateExpr();

    // The size expression is not in the child list, so the superclass does not validate it. It is
    // null in the element-list subclass.
    if (getSizeExpr() != null)
      getSizeExpr().validateExpr();
  }

  public GenericExpr getSizeExpr() {
    return this.sizeExpr;
  }

  public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                    final Variables variables,
                                    final ExprContext exprContext)
          throws StatementException {

    final ArrayCreateExprContext arrayCreateExprContext = (ArrayCreateExprContext) exprContext;
    final GenericExpr sizeExpr = getSizeExpr();
    final ExprContext sizeExprContext = arrayCreateExprContext.getSizeExprContext();

    final TypeManager typeManager = evalContext.getTypeManager();
    final TypeProxy typeProxy = typeManager.getTypeProxyForSimpleClassName(getName());

    // A NullProxy means the name did not resolve to a usable type, so creation stops with an error
    // naming the type.
    if (typeProxy instanceof NullProxy)
      throw new StatementException("Cannot create an array of type %s", getName());

    final Class<?> clazz = typeProxy.getProxyClass();
    // Fails with the given message when the size value cannot be used as an int.
    final Integer length = ArrayIndexReference.getValueAsInteger(evalContext, variables, arrayCreateExprContext, sizeExpr,
                                                                 sizeExprContext, "Array size must be an int");

    // Array.newInstance throws NegativeArraySizeException for a negative length.
    final Object newArray = Array.newInstance(clazz, length);

    return ExprValue.create(evalContext, this, newArray);
  }

  public String toString() {
    return String.format("new %s[%s]", getName(), getSizeExpr());
  }

}
