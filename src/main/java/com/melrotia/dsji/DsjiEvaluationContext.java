/*
 * Per-evaluation state for the shell, built on a DsjiSessionContext. It holds an Output bound to
 * this context, a holder for the last result, and a Lambdas registry built from the session's DSJI
 * grammar. Construction loads the session's lambdas; if that fails, the error is logged rather
 * than thrown, so the context is still created. The type manager and session context are read
 * through the session.
 */
package com.melrotia.dsji;

import com.melrotia.dsji.grammar.LastResultHolder;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.shellobjects.Output;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslEvaluationContext;

import org.apache.log4j.Logger;

public class DsjiEvaluationContext extends DslEvaluationContext {
    private static final Logger logger = Logger.getLogger(DsjiEvaluationContext.class);

    /**
     * Created during field initialisation with this, before the constructor body runs; getOutput
     * returns this same instance.
     */
    public final Output out = new Output(this);
    private final LastResultHolder lastResultHolder = new LastResultHolder();
    private final Lambdas lambdas;

    public DsjiEvaluationContext(DsjiSessionContext sessionContext) {
        super(sessionContext);
        // Must be assigned before addLambdas below, because getLambdas reads this field.
        this.lambdas = new Lambdas(this, sessionContext.getDsjiGrammar());

        try {
            getLambdas().addLambdas(sessionContext.getSessionLambdas());
        }
        catch (StatementException e) {
            logger.error(e.getMessage(), e);
        }
    }

    public Output getOutput() {
        return this.out;
    }

    @Override
    public DsjiSessionContext getSessionContext() {
        // The cast holds because the constructor accepts only a DsjiSessionContext.
        return (DsjiSessionContext) super.getSessionContext();
    }

    public TypeManager getTypeManager() {
        return (getSessionContext()).getTypeManager();
    }

    public Lambdas getLambdas() {
        return this.lambdas;
    }

    public LambdaExpr getLambda(final String name) {
        return this.getLambdas().getLambda(name);
    }

    public LastResultHolder getLastResultHolder() {
        return lastResultHolder;
    }

    public Object getLastResult() {
        return getLastResultHolder().getLastResult();
    }
}
