/*
 * Base folder that carries optional variable info and answers the VariableSummary type and value
 * descriptions from it. Both descriptions come back as empty strings when the variable info is
 * null.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.VariableSummary;
import com.melrotia.dsji.VariableInfo;

public abstract class FolderWithSummary
        extends GenericFolder
        implements VariableSummary {

    private static final long serialVersionUID = 8234653851760458337L;
    /**
     * May be null; getTypeDesc and getValueDesc check for that before dereferencing.
     */
    private final VariableInfo varInfo;

    protected FolderWithSummary(final String name, final GenericFolder parent, final VariableInfo varInfo) {
        super(name, parent);
        this.varInfo = varInfo;
    }

    protected VariableInfo getVarInfo() {
        return this.varInfo;
    }

    public String getTypeDesc() {
        return getVarInfo() == null ? "" : getVarInfo().getTypeDesc();
    }

    public String getValueDesc() {
        return getVarInfo() == null ? "" : getVarInfo().getValueDesc();
    }
}
