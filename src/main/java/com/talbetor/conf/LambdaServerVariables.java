/*
 * Publishes output-related variables to DSJI scripts with the same scheme as GroupServerVariables:
 * each constant's name, value type and ValueSource become a VariableDescription, gathered in
 * declaration order for getVariables. out returns the evaluation context's Output, and the four
 * print variables return lambdas that the evaluation context looks up by the names of
 * GroupServerLambdas constants.
 */
package com.talbetor.conf;

import com.google.common.collect.Lists;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.UserSessionContext;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.VariableDescription;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.grammar.expr.ValueSource;
import com.melrotia.dsji.shellobjects.Output;

import java.util.List;

@IncludeInDocs
public enum LambdaServerVariables {

    out(Output.class, new ValueSource<Output>() {
        public Output getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getOutput();
        }
    }),

    print(LambdaExpr.class, new ValueSource<LambdaExpr>() {
        public LambdaExpr getValue(final DsjiEvaluationContext evalContext) {
            // The lookup key is the GroupServerLambdas constant's name, e.g. "PrintMethod", not
            // the variable name print, so renaming that constant changes the key.
            return evalContext.getLambda(GroupServerLambdas.PrintMethod.name());
        }
    }),

    println(LambdaExpr.class, new ValueSource<LambdaExpr>() {
        public LambdaExpr getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getLambda(GroupServerLambdas.PrintlnMethod.name());
        }
    }),

    printf(LambdaExpr.class, new ValueSource<LambdaExpr>() {
        public LambdaExpr getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getLambda(GroupServerLambdas.PrintfMethod.name());
        }
    }),

    sprintf(LambdaExpr.class, new ValueSource<LambdaExpr>() {
        public LambdaExpr getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getLambda(GroupServerLambdas.SprintfMethod.name());
        }
    });

    /**
     * Filled by the static block only after every constant exists; the constructor runs before
     * this field is set and must not use it.
     */
    private static final List<VariableDescription> varList = Lists.newArrayList();

    private final transient VariableDescription desc;

    static {
        for(final LambdaServerVariables var : LambdaServerVariables.values())
            varList.add(var.desc);
    }

    @Hidden
    public static List<VariableDescription> getVariables() {
        return varList;
    }

    LambdaServerVariables(final Class<?> valueType, final ValueSource<?> valueSource) {
        // Each description takes its variable name from name(), e.g. "sprintf".
        this.desc = new VariableDescription(name(), valueType, valueSource);
    }

    private static GroupSessionContext getGroupContext(final DsjiEvaluationContext evalContext) {
        final DsjiSessionContext sessionContext = evalContext.getSessionContext();

        if(sessionContext instanceof UserSessionContext)
            return ((UserSessionContext)sessionContext).getGroupSessionContext();
        else
            return ((GroupSessionContext)sessionContext);
    }
}
