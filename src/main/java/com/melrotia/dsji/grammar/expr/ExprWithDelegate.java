/*
 * Base for expressions that act on operand expressions, with helpers for numeric and type checks.
 * evaluate runs every non-null operand in its child context before the superclass evaluates this
 * expression. The numeric helpers decide a ranking type once per NumericExprContext and cast
 * results to it; the type helpers compare operand classes with an expected class, treating null as
 * a match for any class, and build error messages from the classes that failed.
 */
package com.melrotia.dsji.grammar.expr;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.compare.NumericExprContext;
import com.melrotia.dsji.util.NumericType;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.Arrays;
import java.util.List;

public abstract class ExprWithDelegate
        extends AbstractExpr {

    protected ExprWithDelegate(final boolean topLevelExpr, final GenericExpr... exprs) {
        // The name is always "expression"; a null varargs array passes a null list to the
        // superclass.
        super("expression", topLevelExpr, (exprs == null) ? null : Arrays.asList(exprs));
    }

    /**
     * Operands come first, so their values are already in their contexts when this expression is
     * evaluated.
     */
    public GenericExpr evaluate(final DsjiEvaluationContext evalContext,
                                final Variables variables,
                                final ExprContext numericExprContext)
            throws StatementException {
        for (final GenericExpr childExpr : getExprList()) {

            if (childExpr == null)
                continue;

            final ExprContext childExprContext = numericExprContext.getChildExprContext(childExpr);
            childExpr.evaluate(evalContext, variables, childExprContext);
        }
        return super.evaluate(evalContext, variables, numericExprContext);
    }

    /**
     * Narrows a long to the ranking type using Java casts, so with INT ranking 3000000000L becomes
     * -1294967296; a float or double ranking, or any other, throws.
     */
    protected Number getValueWithCast(final NumericExprContext numericExprContext, final long val)
            throws StatementException {
        switch (numericExprContext.getNumericExprType()) {
            case BYTE:   return (byte)val;
            case SHORT:  return (short)val;
            case INT:    return (int)val;
            case LONG:   return val;
            default:     throw new StatementException("Invalid class: %s", numericExprContext.getRankingClass().getName());
        }
    }

    /**
     * Only FLOAT and DOUBLE rankings are accepted for a double; an integer ranking throws.
     */
    protected Number getValueWithCast(final NumericExprContext numericExprContext, final double val)
            throws StatementException {
        switch (numericExprContext.getNumericExprType()) {
            case FLOAT:  return (float)val;
            case DOUBLE: return val;
            default:     throw new StatementException("Invalid class: %s", numericExprContext.getRankingClass().getName());
        }
    }

    /**
     * The ranking is set only on the first call; later calls on the same context ignore their
     * arguments and return the cached class, so the first call's values decide the type for all
     * later ones.
     */
    protected Class validateNumericArgTypes(final NumericExprContext numericExprContext, final Object... objs)
            throws StatementException {
        if (numericExprContext.getRankingClass() == null) {
            numericExprContext.setRankingClass(NumericType.getHighestRankingNumericArg(objs));
            numericExprContext.setDecimalExpr(NumericType.isDecimalNumeric(numericExprContext.getRankingClass()));
            final Class clazz = numericExprContext.getRankingClass();
            numericExprContext.setNumericExprType(NumericExprType.lookupType(clazz));
        }
        return numericExprContext.getRankingClass();
    }

    /**
     * Checks operands 0 and 1, so the expression needs at least two; whatever class is expected,
     * the result type returned is Boolean.class.
     */
    protected Class<?> validateArgTypes(final DsjiEvaluationContext evalContext,
                                        final Variables variables,
                                        final ExprContext numericExprContext,
                                        final Class<?> clazz)
            throws StatementException {

        final GenericExpr expr0 = getExpr(0);
        final GenericExpr expr1 = getExpr(1);
        final ExprContext exprContext0 = numericExprContext.getChildExprContext(expr0);
        final ExprContext exprContext1 = numericExprContext.getChildExprContext(expr1);

        final Class<?> type0 = expr0.getExprClass(evalContext, variables, exprContext0);
        final Class<?> type1 = expr1.getExprClass(evalContext, variables, exprContext1);

        validateClassMatch(clazz, type0, type1);

        return Boolean.class;
    }

    /**
     * Collects every non-matching class before throwing, so the message names all of them. With
     * expected String and classes Integer and null, only Integer is listed, giving "Expecting type
     * String but encountered type Integer in expression: " and the quoted expression.
     */
    protected void validateClassMatch(final Class<?> matchClass, final Class<?>... classes)
            throws StatementException {
        final List<Class<?>> classList = Lists.newArrayList();

        for (final Class<?> clazz : classes) {
            // Null will match any class
            if (clazz == null)
                continue;

            // When the expected class counts as a Number, a non-numeric class fails, and a numeric
            // one fails only if it cannot be coerced to the expected class.
            if (isClassMatch(Number.class, matchClass)) {
                if (!isClassMatch(Number.class, clazz))
                    classList.add(clazz);
                else {
                    if (!NumericType.isCoercable(matchClass, clazz))
                        classList.add(clazz);
                }
            }
            else {
                if (!matchClass.isAssignableFrom(clazz))
                    classList.add(clazz);
            }
        }

        if (classList.size() > 0) {
            final StringBuilder sbuf = new StringBuilder("Expecting type " + matchClass.getSimpleName() +
                                                         " but encountered type" + ((classList.size() > 1) ? "s" : "") + " ");
            final List<String> strList = Lists.newArrayList();
            for (final Class clazz : classList) {
                strList.add(clazz.getSimpleName());
            }
            Joiner.on(", ").appendTo(sbuf, strList);
            sbuf.append(" in expression: " + Utils.quote(toString()));
            throw new StatementException(sbuf.toString());
        }
    }

    /**
     * True when every non-null class matches; an empty array or one of only nulls yields true.
     * Coercion is used only when both the expected class and the given class are numeric, and
     * assignability otherwise.
     */
    protected static boolean isClassMatch(final Class<?> matchClass, final Class<?>... classes) {
        final boolean classToMatch = NumericType.isNumber(matchClass);

        for (final Class clazz : classes) {
            // Null will match any class
            if (clazz == null)
                continue;

            if (classToMatch && NumericType.isNumber(clazz)) {
                if (!NumericType.isCoercable(matchClass, clazz))
                    return false;
            }
            else {
                if (!matchClass.isAssignableFrom(clazz))
                    return false;
            }

        }
        return true;
    }

    /**
     * Nulls are skipped; with Integer and String the message reads "Invalid types Integer, String
     * in expression" and the quoted expression, and with one class "Invalid type".
     */
    protected String getInvalidTypeMsg(final Class<?>... classes) {
        final List<Class> classList = Lists.newArrayList();

        for (final Class clazz : classes) {
            if (clazz != null)
                classList.add(clazz);
        }

        final StringBuilder sbuf = new StringBuilder("Invalid type");
        sbuf.append((classList.size() > 1) ? "s " : " ");
        final List<String> strList = Lists.newArrayList();
        for (final Class clazz : classList) {
            strList.add(clazz.getSimpleName());
        }
        Joiner.on(", ").appendTo(sbuf, strList);
        sbuf.append(" in expression " + Utils.quote(toString()));
        return sbuf.toString();
    }

    public String toString() {
        return "(" + Joiner.on(", ")
                           .join(exprListToStringList()) + ")";
    }
}
