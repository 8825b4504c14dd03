/*
 * Base for Guava functions that map a shell object to a value. It holds the VariableInfo it was
 * built with and a parent folder that is set afterwards and is null until then.
 */
package com.talbetor.mbeanshell.tree;

import com.google.common.base.Function;
import com.melrotia.dsji.VariableInfo;
import com.melrotia.dsji.shellobjects.DsjiShellObject;

public abstract class ShellObjectFunction<F extends DsjiShellObject, T> implements Function<F, T> {

    private GenericFolder parent = null;
    private final VariableInfo varInfo;

    protected ShellObjectFunction(final VariableInfo varInfo) {
        this.varInfo = varInfo;
    }

    public VariableInfo getVarInfo() {
        return varInfo;
    }

    public GenericFolder getParent() {
        return parent;
    }

    public String getStmt(final F object) {
        // Indexes the variable name by the object's array index; a variable named v with index 3
        // gives v[3].
        return String.format("%s[%d]", getVarInfo().getName(), object.getArrayIndex());
    }

    public void setParent(final GenericFolder parent) {
        this.parent = parent;
    }
}
