/*
 * Contract for every query tree node: a name, conversion to a JMX QueryExp or ValueExp, and the
 * same conversions for its child at index i.
 */
package com.melrotia.jmxql;

import javax.management.QueryExp;
import javax.management.ValueExp;

public interface GenericQueryExpr {

    String getName();

    QueryExp getQueryExp() throws JmxQLException;

    ValueExp getValueExp() throws JmxQLException;

    ValueExp getValueExp(final int i) throws JmxQLException;

    QueryExp getQueryExp(final int i) throws JmxQLException;

}
