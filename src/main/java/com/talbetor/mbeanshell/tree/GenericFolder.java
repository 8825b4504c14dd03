/*
 * Base for directory nodes whose children a subclass fetches lazily from a server resource.
 * queryChildren walks the tree. Folders shallower than cacheDepth pass the call on to their loaded
 * folder children. Folders at or below cacheDepth refetch when nothing is cached or the wildcard
 * has changed; they drop nulls, sort the result, and turn a failure into a single error file.
 * Sorting is by name or by folder order, fixed at construction, with matching comparators for
 * nodes and for their wrappers.
 */
package com.talbetor.mbeanshell.tree;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.files.ErrorMessageFile;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.mbeanshell.webdav.DeletableFolderWrapper;
import com.talbetor.mbeanshell.webdav.NodeWrapper;
import com.talbetor.mbeanshell.webdav.ReadOnlyFolderWrapper;
import com.talbetor.mbeanshell.webdav.ResourceType;
import com.melrotia.dsji.grammar.LambdaEvaluationException;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class GenericFolder extends GenericNode {

    private static final long serialVersionUID = -1339295363374211119L;

    private static final String GeneralErrorName = "Error";

    /**
     * Uses case-sensitive String.compareTo, so uppercase names sort before lowercase ones.
     */
    public static final Comparator<GenericNode> NodeFolderNameComparator
            = new Comparator<GenericNode>() {
        public int compare(GenericNode left, GenericNode right) {
            return left.getNodeName().compareTo(right.getNodeName());
        }
    };

    /**
     * Compares orders explicitly instead of subtracting them, which avoids int overflow for
     * extreme values.
     */
    public static final Comparator<GenericNode> NodeFolderOrderComparator
            = new Comparator<GenericNode>() {
        public int compare(GenericNode left, GenericNode right) {
            if (left.getFolderOrder() < right.getFolderOrder())
                return -1;
            else if (left.getFolderOrder() > right.getFolderOrder())
                return 1;
            else
                return 0;
        }
    };

    /**
     * Same name ordering as NodeFolderNameComparator, applied to wrappers.
     */
    public static final Comparator<NodeWrapper> WrapperFolderNameComparator
            = new Comparator<NodeWrapper>() {
        public int compare(NodeWrapper left, NodeWrapper right) {
            return left.getName().compareTo(right.getName());
        }
    };

    public static final Comparator<NodeWrapper> WrapperFolderOrderComparator
            = new Comparator<NodeWrapper>() {
        public int compare(NodeWrapper left, NodeWrapper right) {
            if (left.getFolderOrder() < right.getFolderOrder())
                return -1;
            else if (left.getFolderOrder() > right.getFolderOrder())
                return 1;
            else
                return 0;
        }
    };

    private final boolean sortByName;

    protected GenericFolder(final String folderName, final GenericFolder parent) {
        // Defaults to sorting by name.
        this(folderName, parent, true);
    }

    protected GenericFolder(final String folderName, final GenericFolder parent, final boolean sortByName) {
        super(folderName, parent);
        this.sortByName = sortByName;
    }

    public boolean isSortByName() { return this.sortByName; }

    @Override
    public boolean isDeletable() {
        return this instanceof DeletableFolder;
    }

    public NodeWrapper asWrapper(ResourceType resourceType, String parentPathName) {
        if (isDeletable())
            return new DeletableFolderWrapper(this, resourceType, parentPathName);
        else
            return new ReadOnlyFolderWrapper(this, resourceType, parentPathName);
    }

    @Override
    public void assignWebDavValue(final ResourceType resourceType) {
        // Skips a folder whose children were never queried; otherwise it recurses so that each
        // loaded leaf below caches its values.
        if (getChildren() != null) {
            for (GenericNode node : getChildren())
                node.assignWebDavValue(resourceType);
        }
    }

    public Comparator<GenericNode> getNodeChildrenComparator() { return isSortByName() ? NodeFolderNameComparator : NodeFolderOrderComparator; }

    public Comparator<NodeWrapper> getWrapperChildrenComparator() { return isSortByName() ? WrapperFolderNameComparator : WrapperFolderOrderComparator; }

    /**
     * The returned collection may contain nulls; queryChildren filters them out before sorting.
     */
    protected abstract Collection<? extends GenericNode> getChildren(ServerResource serverResource) throws MBeanShellException, StatementException;

    public void queryChildren(int cacheDepth, final String queryWildcard) {

        // With cacheDepth 2, a root at depth 0 and its child at depth 1 only forward the call,
        // while a folder at depth 2 or deeper loads.
        if (getDepth() >= cacheDepth) {

            // Cached children are reused only when the stored wildcard equals the query; a first
            // call or a new wildcard triggers a fetch.
            if (getChildren() == null || getWildcard() == null || !getWildcard().equals(queryWildcard)) {

                // Set before fetching, so getChildren(serverResource) already sees the new
                // wildcard through getWildcard.
                setWildcard(queryWildcard);

                final ServerResource serverResource = getServerResource();

                List<GenericNode> children = null;

                try {
                    Collection<? extends GenericNode> childrenWithNulls = getChildren(serverResource);

                    children = Lists.newArrayList(Iterables.filter(childrenWithNulls,
                                                   new Predicate<GenericNode>() {
                                                       public boolean apply(GenericNode nd) { return nd != null; }
                                                   }));

                    // Sorts the new filtered list, leaving the collection the subclass returned
                    // untouched.
                    Collections.sort(children, getNodeChildrenComparator());

                } catch (StatementException e) {
                    // A statement failure becomes one ErrorMessageFile child, titled specially for
                    // lambda evaluation errors, so the folder shows the message instead of
                    // throwing.
                    children = Lists.newArrayList();
                    final GenericNode errorNode;
                    if (e instanceof LambdaEvaluationException)
                        errorNode = new ErrorMessageFile("Lambda Evaluation Error", this, e.getMessage());
                    else
                        errorNode = new ErrorMessageFile(GeneralErrorName, this, e.getMessage());

                    children.add(errorNode);
                }
                catch (MBeanShellException e) {
                    // Shell errors likewise become a single generically named error file.
                    children = Lists.newArrayList();
                    final GenericNode errorNode = new ErrorMessageFile(GeneralErrorName, this, e.getMessage());
                    children.add(errorNode);
                }

                // Reached on every path, so a failed fetch is cached too and is not retried until
                // the wildcard changes.
                setChildren(children);
            }
        }
        else {
            // Shallower folders never fetch; they forward only into children already loaded, so a
            // branch with null children is not descended.
            if (getChildren() != null) {
                for (GenericNode nd : getChildren()) {
                    if (nd instanceof GenericFolder)
                        ((GenericFolder)nd).queryChildren(cacheDepth, queryWildcard);
                }
            }
        }
    }
}
