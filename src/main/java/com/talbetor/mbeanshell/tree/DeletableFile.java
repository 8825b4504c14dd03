/*
 * Implemented by file nodes that can be deleted; GenericFile.isDeletable tests for it to choose
 * the deletable wrapper.
 */
package com.talbetor.mbeanshell.tree;

import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.path.ServerResource;

public interface DeletableFile {
    public void deleteFile(ServerResource serverResource, GenericNode parent) throws MBeanShellException;
}
