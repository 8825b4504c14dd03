/*
 * Evaluates assignments. create rewrites compound forms into a plain assignment whose right side
 * is a DelegateCalculation, so evaluation only ever performs a simple store. Child 0 is an LhsExpr
 * wrapping the target and child 1 is the right side. computeExprValue evaluates both sides, then
 * stores according to the target kind. A named variable goes through Variables, an attribute
 * through the owner's type proxy (then the symbol table is flagged), and an array element through
 * the array's type proxy.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.DsjiOperator;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.calculation.DelegateCalculation;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;

public class AssignmentExpr
        extends ExprWithoutDelegate {

  private final DsjiOperator op;

  private AssignmentExpr(final GenericExpr lhs,
                         final DsjiOperator op,
                         final GenericExpr rhs) {
    // The target is wrapped in LhsExpr as child 0 and the right side becomes child 1. Assignments
    // are marked top-level.
    super("assignment", true, new LhsExpr(lhs), rhs);
    this.op = op;
  }

  /**
   * For example, x *= 3 becomes an assignment whose right side computes x MULT 3. Any operator
   * other than EQ or the four compound ones throws IllegalArgumentException.
   */
  public static AssignmentExpr create(final GenericExpr lhs,
                                      final DsjiOperator op,
                                      final GenericExpr rhs) {
    switch (op) {
      case PLUSEQ:
        return new AssignmentExpr(lhs, op, new DelegateCalculation(lhs, DsjiOperator.PLUS, rhs));
      case MINUSEQ:
        return new AssignmentExpr(lhs, op, new DelegateCalculation(lhs, DsjiOperator.MINUS, rhs));
      case MULTEQ:
        return new AssignmentExpr(lhs, op, new DelegateCalculation(lhs, DsjiOperator.MULT, rhs));
      case DIVEQ:
        return new AssignmentExpr(lhs, op, new DelegateCalculation(lhs, DsjiOperator.DIV, rhs));
      case EQ:
        return new AssignmentExpr(lhs, op, rhs);
      default:
        throw new IllegalArgumentException("Invalid assignment operator " + op);
    }
  }

  private DsjiOperator getOp() {
    return this.op;
  }

  private LhsExpr getLhs() {
    return (LhsExpr) getExpr(0);
  }

  private GenericExpr getRhs() {
    return getExpr(1);
  }

  // Getting the child of the surrounding LhsExpr
  private GenericExpr getLhsChildExpr() {
    return this.getLhs().getLhsExpr();
  }

  public void validateExpr()
          throws ParserException {
    super.validateExpr();
    getLhs().validateExpr();
    getRhs().validateExpr();

    // The LHS must be a variable, attribute or array element reference
    final GenericExpr lhsExpr = getLhsChildExpr();
    // Rejects targets such as literals or calls when the expression is validated, before any
    // evaluation.
    if (!(lhsExpr.isVariableReference() || lhsExpr.isAttributeReference() || lhsExpr.isArrayElementReference()))
      throw new ParserException("Invalid LHS assignment type");
  }

  public ExprValue computeExprValue(final DsjiEvaluationContext evalContext,
                                    final Variables variables,
                                    final ExprContext exprContext)
          throws StatementException {

    final LhsExpr lhs = getLhs();
    final GenericExpr rhs = getRhs();

    final ExprContext lhsExprContext = exprContext.getChildExprContext(lhs);
    final ExprContext rhsExprContext = exprContext.getChildExprContext(rhs);

    // The target is evaluated before the right side, and both are evaluated before any branch
    // reads them.
    lhs.evaluate(evalContext, variables, lhsExprContext);
    rhs.evaluate(evalContext, variables, rhsExprContext);

    final ExprValue retval;

    if (getLhsChildExpr().isVariableReference()) {
      // Only do this for named variable references, not for attribute references or array element refs

      // A lambda RHS is assigned as the expression itself
      final Object val = (rhs instanceof LambdaExpr) ? rhs : rhs.getValue(evalContext, variables, rhsExprContext);

      // The new value is wrapped together with the right-side expression, then stored under the
      // variable's name.
      retval = ExprValue.create(evalContext, rhs, val);

      final String varName = getLhsChildExpr().getName();
      variables.assignExprValue(evalContext, exprContext, varName, retval);
    }
    else if (getLhsChildExpr().isAttributeReference()) {
      // This branch and the array branch cast the target to ComputedExpr to reach getLhsValue,
      // getAttributeName and getArrayIndex.
      final ComputedExpr childExpr = (ComputedExpr) getLhsChildExpr();

      final ExprContext lhsChildContext = lhsExprContext.getChildExprContext(childExpr);

      // Make sure childExpr is initialized
      childExpr.init(lhsChildContext);

      // Value of the object that owns the attribute
      final ExprValue lhsVal = childExpr.getLhsValue(evalContext, variables, lhsChildContext);

      // Assigning to a field of a null owner fails, and the message names the owner's initial
      // expression.
      if (lhsVal.isNull())
        throw new StatementException("%s is a null value", childExpr.getInitialExpr());

      final String attribName = childExpr.getAttributeName();

      // Wraps the owner value in an intermediate expression with its own context, so the type
      // proxy gets an expression and context pair for the object being changed. The already
      // evaluated right side and its context are passed on with it.
      final IntermediateExpr lhsIntermediateExpr = new IntermediateExpr(lhsExprContext, attribName + " field", lhsVal);
      final ExprContext lhsIntermediateExprContext = lhsIntermediateExpr.getIntermediateExprContext();
      retval = lhsVal.getTypeProxy().setFieldValue(evalContext,
                                                   variables,
                                                   lhsIntermediateExpr,
                                                   lhsIntermediateExprContext,
                                                   attribName,
                                                   rhs,
                                                   rhsExprContext);

      // An attribute assignment can change the SymbolTable map
      evalContext.getSessionContext().getVariables().getSymbolTable().setAllReferencesUpdated(true);
    }
    else if (getLhsChildExpr().isArrayElementReference()) {
      final ComputedExpr childExpr = (ComputedExpr) getLhsChildExpr();

      final ExprContext lhsChildContext = lhsExprContext.getChildExprContext(childExpr);

      // Make sure childExpr is initialized
      childExpr.init(lhsChildContext);

      // The index is computed before the owner value is fetched.
      final Integer index = childExpr.getArrayIndex(evalContext, variables, lhsChildContext);

      // Get value for left side variable
      final ExprValue lhsVal = childExpr.getLhsValue(evalContext, variables, lhsChildContext);

      // The owner value must carry a Reference; its name is handed to the proxy along with the
      // value and index.
      final Reference reference = lhsVal.getReference();
      final String varName = reference.getName();

      final TypeProxy typeProxy = lhsVal.getTypeProxy();
      retval = typeProxy.setArrayValue(evalContext, variables, varName, lhsVal, index, rhs, rhsExprContext);
    }
    else {
      // Reached only when the target is none of the three supported kinds.
      throw new StatementException("Invalid LHS assignment value:");
    }

    return retval;
  }

  /**
   * For compound operators the right side is a DelegateCalculation, so its child 1 is printed; x
   * += 2 shows 2 rather than the whole calculation.
   */
  public String toString() {
    String rhsVal;

    switch (getOp()) {
      case PLUSEQ:
      case MINUSEQ:
      case MULTEQ:
      case DIVEQ:
        rhsVal = getRhs().getExpr(1).toString();
        break;
      default:
        rhsVal = getRhs().toString();
        break;
    }

    return String.format("%s %s %s", getLhs(), getOp(), rhsVal);
  }

}
