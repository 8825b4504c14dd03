/*
 * Names the three MBean info categories and exposes their constant names as a shared list.
 */
package com.talbetor.mbeanshell.tree.path;

import com.google.common.collect.Lists;

import java.util.List;

public enum MBeanInfoType
{
    Attributes, Notifications, Operations;

    private static final List<String> names = Lists.newArrayList();

    /**
     * Fills the list once at class load, in declaration order: Attributes, Notifications,
     * Operations.
     */
    static
    {
        for (final MBeanInfoType type : MBeanInfoType.values())
            names.add(type.name());
    }

    public static List<String> getNames()
    {
        // Returns the shared mutable list itself, so a caller that changes it changes it for every
        // later caller.
        return names;
    }
}
