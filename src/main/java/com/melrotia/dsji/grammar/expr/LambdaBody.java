/*
 * Runs a lambda literal that has a formal parameter list and a body of statements.
 * executeLambdaWithExprs evaluates argument expressions in the caller's variables and hands the
 * resulting objects to executeLambdaWithObjects. That method binds them by position in a new
 * lambda scope, type-checks typed parameters, and runs the body statements in order. The result is
 * the value of a return if one is reached, otherwise the value of the last statement run.
 * LambdaParam holds one parameter's optional type name and its name.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.ExprValue;
import com.melrotia.dsji.type.PojoProxy;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.util.List;

public class LambdaBody
        extends LambdaExpr {
    /**
     * Filled by copying the constructor argument's elements, so later changes to the caller's list
     * do not affect this lambda; a null list leaves it empty.
     */
    private final List<LambdaParam> formalParamList = Lists.newArrayList();

    @Hidden
    public LambdaBody(final List<LambdaParam> formalParamList, final List<GenericExpr> exprList) {
        super("lambda body", exprList);
        if (formalParamList != null) {
            this.getFormalParamList().addAll(formalParamList);
        }
    }

    private List<LambdaParam> getFormalParamList() {
        return this.formalParamList;
    }

    @Override
    @Hidden
    public Object executeLambdaWithExprs(final DsjiEvaluationContext evalContext,
                                         final Variables parentVariables,
                                         final ExprContext exprContext,
                                         final List<GenericExpr> childExprList)
            throws StatementException {
        final List<Object> objArgs = Lists.newArrayList();
        // Null argument expressions are skipped rather than bound as null, so the following
        // arguments shift one position to the left.
        for (final GenericExpr childExpr : childExprList) {
            if (childExpr != null) {
                final ExprContext childExprContext = exprContext.getChildExprContext(childExpr);
                final Object val = childExpr.evaluateAndGetValue(evalContext, parentVariables, childExprContext);
                objArgs.add(val);
            }
        }
        final Object[] array = objArgs.toArray(new Object[objArgs.size()]);
        return this.executeLambdaWithObjects(evalContext, parentVariables, exprContext, array);
    }

    @Override
    @Hidden
    public Object executeLambdaWithObjects(final DsjiEvaluationContext evalContext,
                                           final Variables parentVariables,
                                           final ExprContext exprContext,
                                           final Object... objArgs)
            throws StatementException {
        this.reset();
        this.setEvaluated(exprContext, false);
        // Push a new variables context scope and populate the arg values
        final Variables lambdaScope = Variables.newLambdaScope(evalContext, parentVariables);
        lambdaScope.setSessionContext(evalContext.getSessionContext());
        final List<Object> actualParamsList = Lists.newArrayList();
        if (objArgs != null) {
            actualParamsList.addAll(Lists.newArrayList(objArgs));
        }
        // Too few arguments is an error, but extra ones are accepted and ignored: with formals a
        // and b, three values bind a and b and drop the third, while one value throws.
        if (this.getFormalParamList().size() > actualParamsList.size()) {
            throw new StatementException("Expecting %d %s for lambda but invoked with %d.",
                                         this.getFormalParamList().size(),
                                         Utils.plural("argument", this.getFormalParamList().size()),
                                         actualParamsList.size());
        }
        int i = 0;
        for (final LambdaParam formalParam : this.getFormalParamList()) {
            final String name = formalParam.getName();
            final Object actualParam = actualParamsList.get(i++);
            // Type checks apply only to parameters that declare a type. A null argument passed to
            // a typed parameter is bound without a type check.
            if (actualParam != null && !Strings.isNullOrEmpty(formalParam.getType())) {
                final Class<?> formalParamClass = this.getClassForName(evalContext, formalParam.getType());
                final Class<?> actualParamClass = actualParam.getClass();
                // Compatibility is decided on the declared class and the argument's runtime class,
                // so the check uses the actual object's type.
                if (!PojoProxy.areCompatibleParams(formalParamClass, actualParamClass)) {
                    throw new StatementException("Type %s for parameter %s incompatible with value %s",
                                                 formalParam.getType(),
                                                 name,
                                                 Utils.quote(actualParam.toString()));
                }
            }
            // Every formal is bound, typed or not, with the argument wrapped as an ExprValue
            // attributed to this lambda.
            lambdaScope.assignExprValue(evalContext, exprContext, name, ExprValue.create(evalContext, this, actualParam));
        }
        Object retval = null;
        for (final GenericExpr childExpr : this.getExprList()) {
            if (childExpr != null) {
                final ExprContext childExprContext = exprContext.getChildExprContext(childExpr);
                retval = childExpr.evaluateAndGetValue(evalContext, lambdaScope, childExprContext);
                // A return ends the body at once and yields the raw object of the returned value
                // instead of the statement's own value.
                if (childExpr.containsReturnStmt(childExprContext)) {
                    return childExpr.getReturnStmtValue(childExprContext).getRawObject();
                }

                // A continue or break reaching the body's top level skips the remaining
                // statements, and the lambda returns the value of the statement that raised it.
                if (childExpr.containsContinueStmt(childExprContext) || childExpr.containsBreakStmt(childExprContext)) {
                    break;
                }
            }
        }
        // With an empty body, or only null statements, the result is null.
        return retval;
    }

    @Override
    public String toIndentedString(final int indent) {
        final PrintString ps = new PrintString();
        ps.printf("%s#{", Utils.sp(indent));
        // Parameters are printed before the arrow only when there are any, so parameters x and int
        // y give a first line of #{x, int y ->.
        if (this.getFormalParamList().size() > 0) {
            ps.printf("%s ->", Joiner.on(", ").join(this.getFormalParamList()));
        }
        ps.println();
        for (final GenericExpr expr : this.getExprList()) {
            ps.println(expr.toIndentedString(indent + Inc));
        }
        ps.printf("\n%s}", Utils.sp(indent));
        return ps.toString();
    }

    @Override
    public String toString() {
        final String stmts = Joiner.on("\n").join(this.exprListToStringList());
        if (this.getFormalParamList().size() == 0) {
            return String.format("#{%s}", stmts);
        }
        else {
            return String.format("#{%s -> %s}", Joiner.on(", ").join(this.getFormalParamList()), stmts);
        }
    }

    public static class LambdaParam {
        private final String type;
        private final String name;

        public LambdaParam(final String type, final String name) {
            // A null type is stored as the empty string, which marks the parameter as untyped for
            // both the type check and toString.
            this.type = (type == null) ? "" : type;
            this.name = name;
        }

        public String getType() {
            return this.type;
        }

        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            if (Strings.isNullOrEmpty(this.getType())) {
                return this.getName();
            }
            else {
                return String.format("%s %s", this.getType(), this.getName());
            }
        }
    }
}
