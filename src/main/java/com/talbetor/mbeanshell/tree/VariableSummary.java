/*
 * Read-only view of a variable's name, type and value descriptions.
 */
package com.talbetor.mbeanshell.tree;

public interface VariableSummary
{
    String getName();

    String getTypeDesc();

    String getValueDesc();

    boolean useHref();
}
