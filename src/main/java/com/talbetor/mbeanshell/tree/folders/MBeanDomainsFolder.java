/*
 * Lists the contents of one MBean domain beneath a server folder. getChildren asks the
 * ServerResource for a property-folder tree built from the enclosing server folder's name and this
 * domain folder's name. Each child node that matches the wildcard becomes an MBeanFolder when the
 * node holds an MBean. Otherwise it becomes an MBeanPropertyFolder, which opens the next property
 * level only when it is expanded.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Set;

public class MBeanDomainsFolder
        extends GenericFolder {
    private static final long serialVersionUID = 4680598110159166971L;

    public MBeanDomainsFolder(final String name, final MBeanServerFolder parent) {
        super(name, parent);
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource)
            throws MBeanShellException, StatementException {
        final FolderTreeNode root = serverResource.getPropertyFolderTree(getNode(MBeanServerFolder.class).getNodeName(),
                                                                         getNode(MBeanDomainsFolder.class).getNodeName());
        // A HashSet, so the order of the returned children does not follow the order of the tree
        // nodes.
        final Set<GenericFolder> set = Sets.newHashSet();
        for (final FolderTreeNode child : root.getChildrenNodes(getWildcard())) {
            final GenericFolder folder;
            // Leaf nodes that carry an MBean are shown by their property value, not by their full
            // object name.
            if (child.isMBeanFolder()) {
                folder = new MBeanFolder(child.getPropertyValue(), this, child.getMBean());
            }
            else {
                folder = new MBeanPropertyFolder(child, this);
            }
            set.add(folder);
        }
        return set;
    }
}
