/*
 * Declares the contract that expression nodes implement: identity and naming, validation at parse
 * time, evaluation against an evaluation context and variables, value and type queries, reflective
 * member access, and rendering as text. Most runtime methods take an ExprContext, and the
 * evaluated, static-reference, return, continue and break flags are read and set per context
 * through it. In the code shown, callers either call evaluate and then getValue with the same
 * context, or call one of the combined evaluate-and-get methods.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.type.Parameters;
import com.melrotia.dsji.type.TypeProxy;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.grammar.UnsupportedTypeException;

import java.util.List;

public interface GenericExpr
        extends HasExprList {
    void init(ExprContext exprContext);

    long getExprId();

    String getName();

    void reset();

    /**
     * Creates a fresh context for this expression under the given parent. IntermediateExpr and
     * LambdaExpr pass a label naming their purpose, and LambdaExpr passes a null parent to start a
     * root context.
     */
    ExprContext newExprContext(String callingExprName, ExprContext parentExprContext);

    TypeProxy getTypeProxy(DsjiEvaluationContext evalContext, Variables variables, ExprContext exprContext)
            throws StatementException;

    List<GenericExpr> getExprList();

    void validateExpr()
            throws ParserException;

    boolean isTopLevelExpr();

    boolean isEvaluated(ExprContext exprContext);

    boolean isReadOnly();

    boolean isStaticReference(ExprContext exprContext);

    boolean isArrayElementReference();

    boolean isAttributeReference();

    boolean isVariableReference();

    boolean isAnArray(DsjiEvaluationContext evalContext, Variables variables, ExprContext exprContext)
            throws StatementException;

    /**
     * These three queries report whether running this expression in the given context reached a
     * return, continue or break; loops and lambda bodies check them after each child to decide
     * whether to go on.
     */
    boolean containsReturnStmt(ExprContext exprContext);

    boolean containsContinueStmt(ExprContext exprContext);

    boolean containsBreakStmt(ExprContext exprContext);

    boolean saveToHistory();

    void setEvaluated(ExprContext exprContext,
                      boolean evaluated);

    void setStaticReference(ExprContext exprContext,
                            boolean staticRef);

    GenericExpr getExpr(int i);

    /**
     * Returns an expression rather than a value; IntermediateExpr and LambdaExpr return
     * themselves.
     */
    GenericExpr evaluate(DsjiEvaluationContext evalContext, Variables variables, ExprContext exprContext)
            throws StatementException;

    Class<?> validateTypes(DsjiEvaluationContext evalContext, Variables variables, ExprContext exprContext)
            throws StatementException;

    Class<?> getClassForName(DsjiEvaluationContext evalContext, String className)
            throws UnsupportedTypeException;

    Class<?> getExprClass(DsjiEvaluationContext evalContext, Variables variables, ExprContext exprContext)
            throws StatementException;

    /**
     * Read after containsReturnStmt reports true, to fetch the value carried by that return.
     */
    ExprValue getReturnStmtValue(ExprContext exprContext);

    ExprValue getExprValue(DsjiEvaluationContext evalContext, Variables variables, ExprContext exprContext)
            throws StatementException;

    ExprValue evalAndGetExprValue(DsjiEvaluationContext evalContext, Variables variables, ExprContext exprContext)
            throws StatementException;

    ExprValue computeExprValue(DsjiEvaluationContext evalContext, Variables variables, ExprContext exprContext)
            throws StatementException;

    Object getValue(DsjiEvaluationContext evalContext, Variables variables, ExprContext exprContext)
            throws StatementException;

    Object evaluateAndGetValue(DsjiEvaluationContext evalContext, Variables variables, ExprContext exprContext)
            throws StatementException;

    Object invokeMethod(DsjiEvaluationContext evalContext,
                        Variables variables,
                        ExprContext exprContext,
                        String methodName,
                        Parameters parameters)
            throws StatementException;

    Object invokeStaticMethod(DsjiEvaluationContext evalContext,
                              Variables variables,
                              ExprContext exprContext,
                              String methodName,
                              Parameters parameters)
            throws StatementException;

    Object getFieldValue(DsjiEvaluationContext evalContext,
                         Variables variables,
                         ExprContext exprContext,
                         String fieldName)
            throws StatementException;

    Object getStaticFieldValue(DsjiEvaluationContext evalContext,
                               Variables variables,
                               ExprContext exprContext,
                               String fieldName)
            throws StatementException;

    String toIndentedString(int indent);

    String toString();
}
