/*
 * Factory invoked to build a named child node of a folder from a server resource.
 */
package com.talbetor.mbeanshell.tree;

import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.melrotia.polydsl.grammar.StatementException;

public interface NewChildFunction {
    GenericNode newChild(ServerResource serverResource, String name, GenericFolder parent) throws StatementException;
}
