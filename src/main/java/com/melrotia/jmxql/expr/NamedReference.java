/*
 * Value node for an attribute reference written as a dotted name, converted to a JMX attribute
 * ValueExp.
 */
package com.melrotia.jmxql.expr;

import com.google.common.base.Joiner;
import com.melrotia.jmxql.AbstractQueryExpr;

import java.util.List;

import javax.management.Query;
import javax.management.ValueExp;

public class NamedReference extends AbstractQueryExpr {
    private final List<String> nameList;

    public NamedReference(final List<String> nameList) {
        // The node's name is the first segment, so an empty list fails here; the node has no
        // operator and no children.
        super(nameList.get(0), null);
        this.nameList = nameList;
    }

    private List<String> getNameList() {
        return nameList;
    }

    @Override
    public ValueExp getValueExp() {
        if (getNameList().size() == 1) {
            return Query.attr(getNameList().get(0));
        }
        else {
            // Example: [a, b, Pool, Size] gives class name a.b.Pool and attribute Size, so
            // Query.attr matches that attribute only on MBeans of that class; a single segment is
            // an unqualified attribute.
            final String className = Joiner.on('.').join(getNameList().subList(0, getNameList().size() - 1));
            final String attr = getNameList().get(getNameList().size() - 1);
            return Query.attr(className, attr);
        }
    }

    @Override
    public String toString() { return Joiner.on(".").join(getNameList()); }
}
