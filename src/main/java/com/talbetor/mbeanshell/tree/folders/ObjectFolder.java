/*
 * Fixed folder that stands for a shell variable: its children are the FolderChild entries given at
 * construction, and its type and value descriptions are read from the VariableInfo it holds.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.talbetor.mbeanshell.tree.FolderChild;
import com.talbetor.mbeanshell.tree.FolderChildren;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.StaticFolder;
import com.talbetor.mbeanshell.tree.VariableSummary;
import com.talbetor.mbeanshell.tree.files.AttributeFile;
import com.melrotia.dsji.VariableInfo;

import java.util.Map;

public class ObjectFolder
    extends StaticFolder
    implements VariableSummary
{
    private static final long serialVersionUID = -6266101591599475040L;

    private final VariableInfo varInfo;

    public ObjectFolder(final String name,
                        final GenericFolder parent,
                        final VariableInfo varInfo,
                        final FolderChild... children) {
        super(name, parent, true, new FolderChildren(children));
        this.varInfo = varInfo;
        // Folder names are taken from the children table just after super() has stored it, so they
        // match exactly the children passed in.
        this.setFolderNames(this.getFolders().getNames());
    }

    private VariableInfo getVarInfo() {
        return this.varInfo;
    }

    public String getTypeDesc() {
        return this.getVarInfo().getTypeDesc();
    }

    public String getValueDesc() {
        return this.getVarInfo().getValueDesc();
    }

    @Override
    public String getStatement(final Map<String, String> requestParams,
                               final AttributeFile attributeFile) {
        // For any attribute file below this folder, the statement is just the folder's node name;
        // the request parameters and the file are ignored.
        return this.getNodeName();
    }
}
