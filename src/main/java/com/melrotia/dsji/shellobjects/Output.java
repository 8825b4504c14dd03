/*
 * Output helpers for scripts, bound to one evaluation context. Each value is turned into text by
 * the session context's asString before it is printed, and printf and sprintf apply the format to
 * those strings. Output goes to the session IO's output, except sprintf, which returns the text.
 */
package com.melrotia.dsji.shellobjects;

import com.google.common.collect.Lists;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.util.PrintString;

import java.util.List;

@IncludeInDocs
public class Output {

    private final DsjiEvaluationContext evaluationContext;

    @Hidden
    public Output(final DsjiEvaluationContext evaluationContext) {
        this.evaluationContext = evaluationContext;
    }

    private DsjiEvaluationContext getEvaluationContext() { return this.evaluationContext; }

    private DsjiSessionContext getSessionContext() { return this.getEvaluationContext().getSessionContext(); }

    private SessionIO getSessionIO() { return this.getEvaluationContext().getSessionIO(); }

    public void printf(final String format, final Object... objs) throws StatementException {

        final List<String> evalList = Lists.newArrayList();
        for (final Object obj : objs) {
            // Each argument is converted to a String first, so the format receives only Strings;
            // specifiers such as %d are handed text rather than numbers.
            evalList.add(asString(obj));
        }
        getSessionIO().getOutput().printf(format, evalList.toArray(new Object[evalList.size()]));
    }

    public void describe(final Object obj) throws StatementException {
        final Variables vars = getSessionContext().getVariables();
        final String desc = vars.describe(obj);
        this.getSessionIO().getOutput().println(desc);
    }

    public LambdaExpr evalLambda(final String lambda) throws StatementException {
        final DsjiSessionContext sessionContext = this.getSessionContext();
        // The lambda is evaluated in the session context's own evaluation context, not the one
        // this Output was built with.
        return sessionContext.getVariables().evalLambda(sessionContext.getEvaluationContext(), lambda);
    }

    public String asString(final Object obj) throws StatementException {
        return getSessionContext().asString(obj);
    }

    public void print(final Object obj) throws StatementException {
        final String val = asString(obj);
        getSessionIO().getOutput().print(val);
    }

    public void println() {
        // Goes through println(Object), so even the empty line passes through asString.
        this.println("");
    }

    public void println(final Object obj) {
        try {
            final String val = asString(obj);
            getSessionIO().getOutput().println(val);
        }
        catch (final StatementException e) {
            getSessionIO().getOutput().println(e.getMessage());
        }
    }

    public String sprintf(final String format, final Object... objs) throws StatementException {
        final PrintString ps = new PrintString();
        final List<String> evalList = Lists.newArrayList();
        for (final Object obj : objs) {
            evalList.add(asString(obj));
        }
        // Converts arguments the same way printf does, but writes into a PrintString and returns
        // the text instead of sending it to the session output.
        ps.printf(format, evalList.toArray(new Object[evalList.size()]));
        return ps.toString();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
