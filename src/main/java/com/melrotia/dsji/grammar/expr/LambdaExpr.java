/*
 * Base for lambda values. Evaluating a lambda expression does not run it; it records the
 * evaluation context, session context and variables in effect and makes the lambda object itself
 * the expression's value. executeLambda later runs the body through the subclass's
 * executeLambdaWithObjects using the recorded pieces, collects the return value or failure into
 * LambdaResults, and can append a one-line report to a LambdaOutput. evaluate must therefore run
 * before executeLambda, and each later evaluate overwrites what was recorded.
 */
package com.melrotia.dsji.grammar.expr;

import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.shellobjects.LambdaOutput;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class LambdaExpr
        extends ExprWithoutDelegate
        implements ReportOutput {
    private static final Logger logger = Logger.getLogger(LambdaExpr.class);

    /**
     * Set by evaluate and null until then; every later executeLambda call on this instance uses
     * them.
     */
    private DsjiEvaluationContext evalContext       = null;
    private DsjiSessionContext    parentSessionContext = null;
    private Variables             parentVariables   = null;

    @Hidden
    protected LambdaExpr(final String name) {
        super(name, false);
    }

    @Hidden
    protected LambdaExpr(final String name, final List<GenericExpr> exprList) {
        super(name, false, exprList);
    }

    public DsjiEvaluationContext getEvalContext() {
        return this.evalContext;
    }

    private DsjiSessionContext getParentSessionContext() {
        return this.parentSessionContext;
    }

    private Variables getParentVariables() {
        return this.parentVariables;
    }

    @Override
    @Hidden
    public GenericExpr evaluate(final DsjiEvaluationContext evalContext, final Variables variables, final ExprContext exprContext)
            throws StatementException {
        this.evalContext = evalContext;
        this.parentSessionContext = this.getEvalContext().getSessionContext();
        this.parentVariables = variables;
        this.init(exprContext);
        this.validateTypes(evalContext, variables, exprContext);
        // The value wraps this object, so passing the lambda around passes the node together with
        // its recorded context.
        final ExprValue exprValue = ExprValue.create(evalContext, this, this);
        this.setExprValue(exprContext, exprValue);
        return this;
    }

    @Hidden
    public abstract Object executeLambdaWithExprs(DsjiEvaluationContext evalContext,
                                                  Variables parentVariables,
                                                  ExprContext exprContext,
                                                  List<GenericExpr> childExprList)
            throws StatementException;

    @Hidden
    public abstract Object executeLambdaWithObjects(DsjiEvaluationContext evalContext,
                                                    Variables parentVariables,
                                                    ExprContext exprContext,
                                                    Object... objArgs)
            throws StatementException;

    @Hidden
    public LambdaResults executeLambda(final LambdaOutput output, final Object... objArgs) {
        final LambdaResults results = new LambdaResults();
        try {
            Throwable throwable = null;
            try {
                // clear contents printed to SessionIO in lambda execution
                this.getEvalContext().getSessionIO().resetOutput();
                // A fresh root context with no parent is made for each call, so repeated
                // invocations do not share a context.
                final ExprContext exprContext = this.newExprContext("Lambda Expr", null);
                final Object retval = this.executeLambdaWithObjects(this.getEvalContext(),
                                                                   this.getParentVariables(),
                                                                   exprContext,
                                                                   objArgs);
                results.setReturnValue(retval);
            }
            catch (final Throwable e) {
                throwable = e;
                results.setThrowable(throwable);
                logger.warn(String.format("%s [%s] in [%s]", e.getClass().getName(), e.getMessage(), this.toString()));
            }
            final SessionIO sessionIO = this.getEvalContext().getSessionIO();
            // Check to see if an exception was thrown that could have been caught
            if (throwable == null && !sessionIO.hadSuccess()) {
                throwable = sessionIO.getExceptionThrown();
                results.setThrowable(throwable);
            }
            final String str;
            if (throwable != null) {
                str = String.format("%s - Exception: %s - %s ",
                                    new Date(System.currentTimeMillis()),
                                    throwable.getClass().getSimpleName(),
                                    throwable.getMessage());
            }
            else {
                // Line breaks in the captured output become the two characters backslash and n,
                // which keeps the report on one line.
                final String out = sessionIO.toString().replaceAll("\n", "\\\\n");
                str = String.format("%s - Success: return value: [%s] output: [%s]",
                                    new Date(System.currentTimeMillis()),
                                    (results.getReturnValue() != null) ? results.getReturnValue().toString() : "null",
                                    out);
            }
            if (output != null) {
                output.add(str);
            }
        }
        catch (final Throwable e) {
            logger.error(e);
            results.setThrowable(e);
        }
        return results;
    }

    @Hidden
    @Override
    public String getReportOutput(Object val) {
        return val.toString();
    }
}
