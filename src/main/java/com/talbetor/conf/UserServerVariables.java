/*
 * Defines the built-in variables of a user shell session: output, last result, log, variable
 * table, server info, MBeans, the current user, root operations and a set of lambdas. Each
 * constant carries a VariableDescription whose name is the constant's name. Its ValueSource reads
 * the live value from the DsjiEvaluationContext each time it is evaluated, so no value is captured
 * when the enum loads. getVariables filters these descriptions by the user's superuser status and
 * returns them in a new list.
 */
package com.talbetor.conf;

import com.google.common.collect.Lists;
import com.talbetor.jmx.UserSessionContext;
import com.talbetor.shellobjects.RootOperations;
import com.talbetor.shellobjects.ServerInfo;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserMBeans;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.VariableDescription;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.grammar.expr.ValueSource;
import com.melrotia.dsji.shellobjects.Log;
import com.melrotia.dsji.shellobjects.Output;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

@IncludeInDocs
public enum UserServerVariables {

    /**
     * Reads the output straight from the evaluation context, whereas userLog and vars go through
     * the session context.
     */
    out(Output.class, new ValueSource<Output>() {
        public Output getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getOutput();
        }
    }),
    /**
     * Yields whatever the context holds as the previous result, which can be of any type, hence
     * the Object.class declared type.
     */
    last(Object.class, new ValueSource<Object>() {
        public Object getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getLastResult();
        }
    }),
    userLog(Log.class, new ValueSource<Log>() {
        public Log getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getSessionContext().getLog();
        }
    }),
    vars(Variables.class, new ValueSource<Variables>() {
        public Variables getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getSessionContext().getVariables();
        }
    }),
    /**
     * This and several later sources cast the session context to UserSessionContext, so reading
     * them in a session of another context type throws ClassCastException.
     */
    serverInfo(ServerInfo.class, new ValueSource<ServerInfo>() {
        public ServerInfo getValue(final DsjiEvaluationContext evalContext) {
            return ((UserSessionContext) evalContext.getSessionContext()).getServerInfo();
        }
    }),
    userMBeans(UserMBeans.class, new ValueSource<UserMBeans>() {
        public UserMBeans getValue(final DsjiEvaluationContext evalContext) {
            return ((UserSessionContext) evalContext.getSessionContext()).getUserMBeans();
        }
    }),
    /**
     * Lambda-valued variables look up the context's lambda by the name of the matching
     * UserServerLambdas constant; for example print resolves getLambda("PrintMethod"). Renaming
     * such a constant changes the lookup key.
     */
    print(LambdaExpr.class, new ValueSource<LambdaExpr>() {
        public LambdaExpr getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getLambda(UserServerLambdas.PrintMethod.name());
        }
    }),
    printf(LambdaExpr.class, new ValueSource<LambdaExpr>() {
        public LambdaExpr getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getLambda(UserServerLambdas.PrintfMethod.name());
        }
    }),
    sprintf(LambdaExpr.class, new ValueSource<LambdaExpr>() {
        public LambdaExpr getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getLambda(UserServerLambdas.SprintfMethod.name());
        }
    }),
    describe(LambdaExpr.class, new ValueSource<LambdaExpr>() {
        public LambdaExpr getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getLambda(UserServerLambdas.DescribeMethod.name());
        }
    }),
    assign(LambdaExpr.class, new ValueSource<LambdaExpr>() {
        public LambdaExpr getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getLambda(UserServerLambdas.AssignMethod.name());
        }
    }),
    unassign(LambdaExpr.class, new ValueSource<LambdaExpr>() {
        public LambdaExpr getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getLambda(UserServerLambdas.UnassignMethod.name());
        }
    }),
    setPersisted(LambdaExpr.class, new ValueSource<LambdaExpr>() {
        public LambdaExpr getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getLambda(UserServerLambdas.SetPersistedMethod.name());
        }
    }),
    isPersisted(LambdaExpr.class, new ValueSource<LambdaExpr>() {
        public LambdaExpr getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getLambda(UserServerLambdas.IsPersistedMethod.name());
        }
    }),
    eval(LambdaExpr.class, new ValueSource<LambdaExpr>() {
        public LambdaExpr getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getLambda(UserServerLambdas.EvalMethod.name());
        }
    }),
    refs(LambdaExpr.class, new ValueSource<LambdaExpr>() {
        public LambdaExpr getValue(final DsjiEvaluationContext evalContext) {
            return evalContext.getLambda(UserServerLambdas.RefsMethod.name());
        }
    }),

    user(User.class, new ValueSource<User>() {
        public User getValue(final DsjiEvaluationContext evalContext) {
            return ((UserSessionContext) evalContext.getSessionContext()).getUser();
        }
    }),
    /**
     * The only constant built with sudoCommand set to true, so getVariables returns it to
     * superusers only.
     */
    sudo(true, RootOperations.class, new ValueSource<RootOperations>() {
        public RootOperations getValue(final DsjiEvaluationContext evalContext) {
            return ((UserSessionContext) evalContext.getSessionContext()).getUser().getRootOperations();
        }
    });

    /**
     * Built once per constant in the constructor and shared by every lookup.
     */
    private final transient VariableDescription desc;

    /**
     * Shorthand for a non-sudo variable that delegates with sudoCommand false; every constant
     * except sudo uses it.
     */
    @Hidden
    UserServerVariables(final Class<?> valueType, final ValueSource<?> valueSource) {
        this(false, valueType, valueSource);
    }

    UserServerVariables(final boolean sudoCommand, final Class<?> valueType, final ValueSource<?> valueSource) {
        this.desc = new VariableDescription(name(), sudoCommand, valueType, valueSource);
    }

    @Hidden
    public static List<VariableDescription> getVariables(final User user) throws StatementException {
        final List<VariableDescription> varDescList = Lists.newArrayList();
        // For a non-superuser this returns every constant but sudo; for a superuser it returns all
        // of them, in declaration order. Because of short-circuiting, isSuperUser is called only
        // at the sudo entry, so a null user gets through the non-sudo entries and then throws
        // NullPointerException there.
        for (final UserServerVariables var : UserServerVariables.values())
            if (!var.desc.isSudoCommand() || user.isSuperUser())
                varDescList.add(var.desc);
        return varDescList;
    }
}
