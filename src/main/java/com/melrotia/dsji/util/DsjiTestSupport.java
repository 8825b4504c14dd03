/*
 * Test helper that parses DSL text through the base class's rule lookup, then validates and
 * evaluates it against an evaluation context the caller sets. evalExpr stores the expression
 * context it creates, and getExprContext and assertEvalTrue read that stored context, so they
 * reflect the most recent evalExpr call. Variables always come from the session context of the
 * evaluation context, which must be set with setEvalContext before any evaluating method runs.
 */
package com.melrotia.dsji.util;

import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.ExprContext;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.grammar.expr.GenericExprWithContext;
import com.melrotia.dsji.shellobjects.Reference;
import com.melrotia.polydsl.grammar.DslGrammar;
import com.melrotia.polydsl.grammar.DslStatement;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.ShellException;
import com.melrotia.polydsl.util.DslTestSupport;

public class DsjiTestSupport
        extends DslTestSupport {
    /**
     * Stays null until setEvalContext is called; getVariables dereferences it, so the expression
     * helpers throw NullPointerException before then.
     */
    private DsjiEvaluationContext evalContext = null;
    private ExprContext exprContext = null;

    public DsjiTestSupport(final DslGrammar grammar) {
        super(grammar, "statementEOF", "statement", "expr");
    }

    public void setEvalContext(final DsjiEvaluationContext evalContext) {
        this.evalContext = evalContext;
    }

    public DsjiEvaluationContext getEvalContext() {
        return evalContext;
    }

    public ExprContext getExprContext() {
        return exprContext;
    }

    public DslStatement evalStmt(final String input)
            throws ShellException {
        // Defaults appendEOF to true, which selects the end-of-input statement rule.
        return evalStmt(input, true);
    }

    private Variables getVariables() {
        return getEvalContext().getSessionContext().getVariables();
    }

    public DslStatement evalStmt(final String input, final boolean appendEOF)
            throws ShellException {
        // The same flag both selects the rule and is passed on to parseString.
        String rule = appendEOF ? getSingleStatementEOFRule() : getSingleStatementRule();
        DslStatement stmt = (DslStatement) parseString(rule, input, appendEOF);
        stmt.validateStatement();
        stmt.evaluate(getEvalContext());
        return stmt;
    }

    public GenericExprWithContext evalExpr(final String input)
            throws StatementException {
        GenericExpr expr = (GenericExpr) parseString(getExprRule(), input, false);
        // Replaces the stored context on each call; the returned wrapper and a later
        // assertEvalTrue use this same context.
        exprContext = expr.newExprContext("Test Support", null);
        expr.evaluate(getEvalContext(), getVariables(), getExprContext());
        return new GenericExprWithContext(getEvalContext(),
                                          getVariables(),
                                          getExprContext(),
                                          expr);
    }

    public void assertException(final String s, final Class<?> clazz) {
        Throwable e = null;
        try {
            evalStmt(s);
        }
        catch (ShellException e1) {
            e = e1;
        }
        // Passes only when the thrown exception or its direct cause has exactly the given class;
        // subclasses and deeper causes do not match, and no exception at all fails the assertion.
        assertTrue(e != null && (e.getClass() == clazz || e.getCause() != null && e.getCause().getClass() == clazz));
    }

    public Object getVariableValue(final String name)
            throws StatementException {
        Reference reference = getVariables().getReference(name);
        // An unknown name raises StatementException rather than returning null.
        if (reference == null)
            throw new StatementException("Variable %s not found.", name);
        GenericExpr referenceExpr = reference.getExpr();
        ExprContext referenceExprContext = reference.getExprContext();
        ExprValue exprValue = referenceExpr.getExprValue(getEvalContext(), getVariables(), referenceExprContext);
        return exprValue.getRawObject();
    }

    public void assertEvalTrue(final String s)
            throws StatementException {
        GenericExpr expr = evalExpr(s).getGenericExpr();
        // The expression is evaluated a second time here after evalExpr already ran it; a
        // non-Boolean result throws ClassCastException rather than failing the assertion.
        Object obj = expr.getValue(getEvalContext(), getVariables(), getExprContext());
        assertTrue((Boolean) obj);
    }

    public void assertEvalFalse(final String s)
            throws StatementException {
        // Same check as assertEvalTrue, but reads the value through the returned wrapper.
        assertFalse((Boolean) evalExpr(s).getValue());
    }


}
