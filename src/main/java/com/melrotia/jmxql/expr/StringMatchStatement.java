/*
 * Builds a JMX string-matching query from two parsed operands, an attribute and a string constant,
 * using one of four match kinds. getQueryExp checks that operand 1 is an attribute value, or uses
 * the MBean class attribute when operand 0 is absent, and that operand 2 is a string value. It
 * then picks the javax.management Query factory for the match kind and hands the result to the
 * inherited applyNot. toString prints the same statement back with the lowercased match keyword.
 */
package com.melrotia.jmxql.expr;

import com.melrotia.jmxql.AbstractQueryExpr;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;
import com.melrotia.jmxql.JmxQLOperator;

import javax.management.AttributeValueExp;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.StringValueExp;
import javax.management.ValueExp;

public class StringMatchStatement
        extends AbstractQueryExpr
        implements GenericQueryExpr {
    private final Type matchType;

    public StringMatchStatement(final JmxQLOperator not,
                                final Type matchType,
                                final GenericQueryExpr e1,
                                final GenericQueryExpr e2) {
        super("like stmt", not, e1, e2);
        this.matchType = matchType;
    }

    private Type getMatchType() {
        return this.matchType;
    }

    private String getMatchStr() {
        return this.getMatchType().name().toLowerCase();
    }

    @Override
    public QueryExp getQueryExp()
            throws JmxQLException {

        AttributeValueExp attvalexp;
        // With no first operand the match is made against the MBean's class name via
        // Query.classattr().
        if (this.getExpr(0) == null) {
            attvalexp = Query.classattr();
        } else {
            final ValueExp valexp0 = this.getValueExp(0);
            // Only an attribute reference can be matched, so a literal or other value in the first
            // position is rejected.
            if ((valexp0 == null) || !(valexp0 instanceof AttributeValueExp)) {
                throw new JmxQLException("Attribute like syntax: attribute like string_constant");
            }
            attvalexp = (AttributeValueExp) valexp0;
        }

        final ValueExp valexp1 = this.getValueExp(1);

        if (valexp1 == null || !(valexp1 instanceof StringValueExp)) {
            throw new JmxQLException("like argument must be a string_constant");
        }

        final StringValueExp strvalexp = (StringValueExp) valexp1;
        final QueryExp retval;

        // LIKE uses Query.match wildcard patterns, while BEGINS, ENDS and CONTAINS use plain
        // prefix, suffix and substring tests.
        switch (this.getMatchType()) {
            case LIKE:
                retval = Query.match(attvalexp, strvalexp);
                break;

            case BEGINS:
                retval = Query.initialSubString(attvalexp, strvalexp);
                break;

            case ENDS:
                retval = Query.finalSubString(attvalexp, strvalexp);
                break;

            case CONTAINS:
                retval = Query.anySubString(attvalexp, strvalexp);
                break;

            // Required so the final retval is definitely assigned, because a Java switch over an
            // enum is not treated as exhaustive.
            default:
                throw new JmxQLException("Unknown type");
        }

        return this.applyNot(retval);
    }

    @Override
    public String toString() {
        // Without a first operand the keyword leads, e.g. "begins" followed by the pattern.
        if (this.getExpr(0) == null) {
            return String.format("%s %s", this.getNotStr(this.getMatchStr()), this.getExpr(1));
        } else {
            return String.format("%s %s %s", this.getExpr(0), this.getNotStr(this.getMatchStr()), this.getExpr(1));
        }
    }

    /**
     * Constant names, lowercased, are also the keywords printed by toString.
     */
    public enum Type {
        LIKE, BEGINS, ENDS, CONTAINS
    }
}
