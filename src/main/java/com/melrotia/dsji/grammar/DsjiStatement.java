/*
 * Wraps one parsed expression as a shell statement. Validation accepts only top-level expressions
 * and then validates them. Evaluation casts the framework contexts to the Dsji ones, evaluates the
 * expression against the session's variables, and stores the value as the last result. Whether the
 * statement enters history is decided by the expression.
 */
package com.melrotia.dsji.grammar;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.polydsl.grammar.DslStatement;
import com.melrotia.polydsl.grammar.ParserException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslEvaluationContext;

public class DsjiStatement
        extends DslStatement {

    private final GenericExpr expr;

    public DsjiStatement(GenericExpr expr) {
        this.expr = expr;
    }

    private GenericExpr getExpr() { return this.expr; }

    @Override
    public boolean saveToHistory() {
        return getExpr().saveToHistory();
    }

    @Override
    protected DsjiSessionContext getSessionContext() {
        return (DsjiSessionContext) super.getSessionContext();
    }

    @Override
    public void evaluateStatement(DslEvaluationContext dslevalContext)
            throws StatementException {
        DsjiEvaluationContext evalContext = (DsjiEvaluationContext) dslevalContext;
        DsjiSessionContext sessionContext = getSessionContext();
        Variables variables = sessionContext.getVariables();
        GenericExpr expr = getExpr();
        ExprContext exprContext = expr.newExprContext("Dsji Statement", null);
        // The begin and end hooks bracket the evaluation; if evaluation throws, neither the last
        // result nor the end hook is reached.
        sessionContext.onBeginStatementEvaluation();
        Object value = expr.evaluateAndGetValue(evalContext, variables, exprContext);
        // Set last result
        evalContext.getLastResultHolder().setLastResult(value);
        sessionContext.onEndStatementEvaluation(evalContext);
    }

    @Override
    public void validateStatement()
            throws ParserException {
        // Only an expression marked top-level may stand as a statement; any other is rejected with
        // the expression's text in the message.
        if (getExpr().isTopLevelExpr()) {
            getExpr().validateExpr();
        }
        else {
            throw new ParserException("Invalid statement " + getExpr());
        }
    }
}
