/*
 * Represents one intermediate level of an MBean property tree. It wraps a FolderTreeNode, and
 * getChildren turns that node's wildcard-matched children into either MBeanFolders (for nodes
 * holding an MBean) or further MBeanPropertyFolders. It follows the same rule as
 * MBeanDomainsFolder, one level lower down.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Set;

public class MBeanPropertyFolder
        extends GenericFolder {
    private static final long serialVersionUID = -9220750938432598888L;

    /**
     * Transient, so the wrapped tree node is left out of Java serialization.
     */
    private final transient FolderTreeNode node;

    public MBeanPropertyFolder(final FolderTreeNode node, final GenericFolder parent) {
        // The folder name is the node's property value, so sibling folders are told apart by that
        // value.
        super(node.getPropertyValue(), parent);
        this.node = node;
    }

    public FolderTreeNode getNode() {
        return this.node;
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource)
            throws StatementException {
        final Set<GenericFolder> set = Sets.newHashSet();
        // Only the children that match this folder's wildcard are expanded.
        for (final FolderTreeNode child : getNode().getChildrenNodes(getWildcard())) {
            final GenericFolder folder;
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
