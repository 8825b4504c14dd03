/*
 * Query node for "instanceof" followed by a class name, matching MBeans whose class is or extends
 * that class through Query.isInstanceOf; a non-null first constructor argument negates the test.
 */
package com.melrotia.jmxql.expr;

import com.melrotia.jmxql.AbstractQueryExpr;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLException;
import com.melrotia.jmxql.JmxQLOperator;

import javax.management.Query;
import javax.management.QueryExp;
import javax.management.StringValueExp;
import javax.management.ValueExp;

public class InstanceOfExpr extends AbstractQueryExpr {

    public InstanceOfExpr(final JmxQLOperator not, final GenericQueryExpr expr) {
        super("instanceof", not, expr);
    }

    @Override
    public QueryExp getQueryExp() throws JmxQLException {
        final ValueExp valueExp = getValueExp(0);

        // The single child must yield a StringValueExp; a named reference yields an attribute
        // ValueExp instead and is rejected with JmxQLException.
        if (valueExp != null && valueExp instanceof StringValueExp) {
            final StringValueExp strvalexp = (StringValueExp) valueExp;

            final QueryExp retval = Query.isInstanceOf(strvalexp);
            return applyNot(retval);
        }
        else {
            throw new JmxQLException("Instanceof expr argument must be a string constant");
        }
    }

    @Override
    public String toString() { return String.format("%s %s", getNotStr("instanceof"), getExpr(0)); }

}
