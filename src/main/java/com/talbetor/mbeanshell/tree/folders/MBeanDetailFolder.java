/*
 * Base for folders that sit directly under an MBeanFolder and show one aspect of that MBean.
 * Object-name and MBean lookups go straight to the parent, so a detail folder resolves to the same
 * MBean as its parent folder. asPath can extend the folder's path with one file child, named by
 * the "elem" parameter.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.talbetor.jmx.MBean;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.Path;

import java.util.Map;

public abstract class MBeanDetailFolder
        extends GenericFolder {
    private static final long serialVersionUID = -2585734534245293887L;

    /**
     * The parent must be an MBeanFolder, which is what the delegating lookups below rely on.
     */
    protected MBeanDetailFolder(final String name, final MBeanFolder parent) {
        super(name, parent);
    }

    @Override
    public String getObjectNameForPath(final boolean useTypeAttribute)
            throws MBeanShellException {
        // Delegates to the parent MBean folder, so the useTypeAttribute flag is interpreted there
        // rather than here.
        return this.getParent().getObjectNameForPath(useTypeAttribute);
    }

    @Override
    public MBean getMBeanForPath()
            throws MBeanShellException {
        return this.getParent().getMBeanForPath();
    }

    @Override
    public Path asPath(final Map<String, String> params) {
        final Path path = asPath();

        // Only a GenericFile child is appended. With null params, no "elem" key, an unknown name
        // or a folder child, the plain folder path is returned unchanged.
        if (params != null && params.containsKey("elem")) {
            final GenericNode child = getChild(params.get("elem"));
            if (child != null && child instanceof GenericFile)
                path.addNodeToTail(child);
        }

        return path;
    }
}
