/*
 * Implemented by deletable folders; GenericFolder.isDeletable tests for it.
 */
package com.talbetor.mbeanshell.tree;

import com.talbetor.mbeanshell.tree.path.ServerResource;

public interface DeletableFolder {
    public void deleteFolder(ServerResource serverResource, GenericNode parent);
}
