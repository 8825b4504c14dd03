/*
 * Exposes a variable as a leaf node of the shell tree, named after the variable. Its WebDAV value
 * is the variable's own WebDAV text, and its JSON value is the variable's raw value serialized
 * through JsonSupport. When getVarInfo() returns null, both renderings fall back to the parent
 * class's behaviour.
 */
package com.talbetor.mbeanshell.tree.files;

import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.melrotia.dsji.VariableInfo;
import com.melrotia.util.JsonSupport;

import java.io.IOException;

import org.apache.log4j.Logger;

public class VariableFile
        extends GenericFile<VariableInfo> {
    private static final Logger logger = Logger.getLogger(VariableFile.class);
    private static final long serialVersionUID = 8550068451988338636L;

    /**
     * The same variable object is passed twice to the parent constructor. Its name is read first,
     * so a null varInfo throws NullPointerException here.
     */
    public VariableFile(final VariableInfo varInfo, final GenericFolder parent) {
        super(varInfo.getName(), parent, varInfo, varInfo);
    }

    @Override
    public boolean useHref() {
        return false;
    }

    @Override
    public String asWebDavValue(final boolean useFormat, final boolean protectQuotes) {
        if (getVarInfo() == null)
            return super.asWebDavValue(useFormat, protectQuotes);
        return getVarInfo().getWebDavValue();
    }

    @Override
    public String asJsonValue()
            throws IOException {
        if (getVarInfo() == null)
            return super.asJsonValue();
        return JsonSupport.asJson(getVarInfo().getValue());
    }
}
