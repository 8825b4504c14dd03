/*
 * Session-level shell state: a type manager, the user variable scope, a Log, and a back-reference
 * to the evaluation context that is set after construction. The constructor points the variables
 * back at this context. Several methods return defaults a subclass may override: no session
 * lambdas, no lambda variables, user id -1, and empty logging and statement hooks. asLambdaExpr
 * and asString pass text and values through the DSJI grammar and ExprValue.
 */
package com.melrotia.dsji;

import com.google.common.collect.Lists;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.shellobjects.Log;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.util.DsjiGrammar;
import com.melrotia.polydsl.grammar.DslGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslSessionContext;
import com.melrotia.util.LogLevel;

import java.util.Collection;

import org.apache.log4j.Logger;

public class DsjiSessionContext extends DslSessionContext implements SupportsLogging {
    private final Log log = new Log(this);
    /**
     * Stays null until setEvaluationContext is called; asLambdaExpr passes this field to the
     * grammar, so calling it earlier hands over null.
     */
    private DsjiEvaluationContext evaluationContext = null;
    private final TypeManager typeManager;
    private final Variables variables;

    public DsjiSessionContext(TypeManager typeManager, Variables variables, DslGrammar... grammars) {
        super(grammars);
        this.typeManager = typeManager;
        this.variables = variables;
        // Gives the variable scope a reference to this context as soon as the context is built.
        getVariables().setSessionContext(this);
    }

    public Collection<LambdaDescription> getSessionLambdas() {
        // Returns a new empty list on each call; DsjiEvaluationContext loads these lambdas when it
        // is constructed.
        return Lists.newArrayList();
    }

    public Collection<VariableDescription> getLambdaVariables() {
        return Lists.newArrayList();
    }

    protected void setEvaluationContext(DsjiEvaluationContext evalContext) {
        this.evaluationContext = evalContext;
    }

    public DsjiEvaluationContext getEvaluationContext() {
        return this.evaluationContext;
    }

    public TypeManager getTypeManager() {
        return typeManager;
    }

    public Variables getVariables() {
        return variables;
    }

    public Log getLog() {
        return log;
    }

    public long getUserId() {
        // Fixed at -1 in this class.
        return -1L;
    }

    public DsjiGrammar getDsjiGrammar() {
        // Returns the grammar registered as "TalbeTor". The cast fails if that grammar is not a
        // DsjiGrammar.
        return (DsjiGrammar) getGrammar("TalbeTor");
    }

    public LambdaExpr asLambdaExpr(String lambdaText) throws StatementException {
        final DsjiEvaluationContext evalContext = this.getEvaluationContext();
        final DsjiGrammar grammar = getDsjiGrammar();
        return grammar.evaluateLambda(evalContext, lambdaText);
    }

    /**
     * The parent of the user scope; DsjiCommandLine installs the out, vars and log variables
     * there.
     */
    public Variables getParentVariables() {
        return getVariables().getParentVariables();
    }

    /**
     * Empty, so entries sent through this context are discarded.
     */
    public void addLogEntry(Logger logger, LogLevel logLevel, boolean writeToXmpp, String msg) {

    }

    public void onBeginStatementEvaluation() {

    }

    public void onEndStatementEvaluation(final DsjiEvaluationContext evalContext) throws StatementException {
    }

    /**
     * Wraps obj in an ExprValue for this context; toStringWithException may throw
     * StatementException.
     */
    public String asString(final Object obj) throws StatementException {
        final ExprValue exprValue = ExprValue.create(this, obj);
        return exprValue.toStringWithException();
    }
}
