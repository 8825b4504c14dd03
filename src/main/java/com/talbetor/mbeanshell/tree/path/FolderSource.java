/*
 * Supplies an MBean, which may fail with a StatementException, together with a folder name and a
 * description.
 */
package com.talbetor.mbeanshell.tree.path;

import com.talbetor.jmx.MBean;
import com.melrotia.polydsl.grammar.StatementException;

public interface FolderSource
{
    public MBean getMBean() throws StatementException;

    public String getFolderName();

    public String getFolderDesc();
}
