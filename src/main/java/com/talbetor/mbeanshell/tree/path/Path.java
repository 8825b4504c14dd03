/*
 * An ordered chain of tree nodes from the root toward a leaf, built by adding nodes at either end.
 * Its string form concatenates each node's path name, and asHrefs concatenates each node's link
 * for a given resource type. PathQuery builds one of these by walking down from a RootFolder, and
 * reads the current one to resolve relative paths.
 */
package com.talbetor.mbeanshell.tree.path;

import com.google.common.collect.Lists;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.folders.RootFolder;
import com.talbetor.mbeanshell.webdav.ResourceType;

import java.util.Iterator;
import java.util.LinkedList;

public class Path {

        private LinkedList<GenericNode> nodeList = Lists.newLinkedList();

        public Path() {
        }

        /**
         * Starts the path with a new RootFolder for the given server resource, passing null as its
         * second argument.
         */
        public Path(final ServerResource serverResource) {
                final RootFolder root = new RootFolder(serverResource, null);
                this.addNodeToHead(root);
        }

        private LinkedList<GenericNode> getNodeList() {
                return this.nodeList;
        }

        public boolean isEmpty() {
                return this.getNodeList().size() == 0;
        }

        /**
         * LinkedList.getLast throws NoSuchElementException on an empty path, so callers check
         * isEmpty first, as PathQuery.setElements does.
         */
        public GenericNode getPathLeaf() {
                return this.getNodeList().getLast();
        }

        public void addNodeToHead(final GenericNode node) {
                this.getNodeList().addFirst(node);
        }

        public void addNodeToTail(final GenericNode node) {
                this.getNodeList().addLast(node);
        }

        /**
         * Each node is turned into a wrapper for the requested resource type, and that wrapper
         * builds the link from the node's path name. The links are joined with no separator in
         * root-to-leaf order.
         */
        public String asHrefs(final ResourceType type) {
                final StringBuilder sbuf = new StringBuilder();
                @SuppressWarnings("ConstantConditions")
                final Iterator<GenericNode> i = this.getNodeList().iterator();
                while (i.hasNext()) {
                        final GenericNode node = i.next();
                        sbuf.append(String.format("%s", node.asWrapper(type).getHref(node.getPathName())));
                }
                return sbuf.toString();
        }

        /**
         * Path names are joined with no separator, so any slashes must come from the names
         * themselves. PathQuery uses this string as the prefix when it resolves a relative path.
         */
        @Override
        public String toString() {
                final StringBuilder sbuf = new StringBuilder();
                @SuppressWarnings("ConstantConditions")
                final Iterator<GenericNode> i = this.getNodeList().iterator();
                while (i.hasNext()) {
                        final GenericNode node = i.next();
                        sbuf.append(node.getPathName());
                }
                return sbuf.toString();
        }

}
