/*
 * Resolves a shell path against the node tree under a RootFolder. The path is made absolute when
 * it is relative to the server resource's current path, then split on "/". Each element asks the
 * root to filter children at the current depth and then moves the depth up or down. The literal
 * elements are kept so that a later getPath can name the pattern that failed to narrow a level to
 * exactly one node.
 */
package com.talbetor.mbeanshell.tree.path;

import com.google.common.collect.Lists;
import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeanshell.commands.MBeanShellCommand;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.folders.RootFolder;
import com.talbetor.shellobjects.MBeanContextManagerSource;
import com.melrotia.util.Utils;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unchecked")
public class PathQuery
{
    /**
     * Number of levels descended below the root; getPath walks exactly this many levels.
     */
    private int currentDepth = RootFolder.ROOT_DEPTH;
    /**
     * Literal path elements, one per descent; ".." removes the most recent one.
     */
    private LinkedList<String> pathQueries = Lists.newLinkedList();
    private final RootFolder root;

    public PathQuery(final MBeanShellCommand shellCommand, final UserSessionContext sessionContext, final ServerResource serverResource, final String path) throws MBeanShellException
    {
        this(shellCommand.getMBeanContextManagerSource(sessionContext), serverResource, path);
    }

    public PathQuery(final MBeanContextManagerSource managerSource, final ServerResource serverResource, final String path) throws MBeanShellException
    {
        this.root = new RootFolder(serverResource, managerSource);
        // The depth is reset before parsing, so each query starts from the root depth whatever
        // setElements does first.
        this.reset();
        this.setElements(path);
    }

    public int getCurrentDepth()
    {
        return this.currentDepth;
    }

    private RootFolder getRoot()
    {
        return this.root;
    }

    private LinkedList<String> getPathQueries()
    {
        return this.pathQueries;
    }

    private void reset()
    {
        this.currentDepth = RootFolder.ROOT_DEPTH;
    }

    private void incrementPathDepth()
    {
        this.currentDepth++;
    }

    /**
     * Floors the depth at zero, so a ".." that goes past the top leaves the depth where it is.
     */
    private void decrementPathDepth()
    {
        if (this.currentDepth > 0)
            this.currentDepth--;
    }

    public List<? extends GenericNode> getLeafNodes()
    {
        return this.getNodesAtDepth(this.getCurrentDepth());
    }

    public List<? extends GenericNode> getNodesAtDepth(final int depth)
    {
        return this.getRoot().getNodesAtDepth(depth);
    }

    /**
     * A depth with no recorded element reports "*", which matches the catch-all query that "." and
     * ".." send to the root.
     */
    public String getWildcardAtDepth(final int depth)
    {
        if (depth >= this.getPathQueries().size())
            return "*";
        else
            return this.getPathQueries().get(depth);
    }

    public Path getPath(final MBeanShellCommand command) throws MBeanShellException
    {
        // This is tricky because the query path may have had some wildcards
        // in it so need to back out of it to find the original path

        final Path path = new Path();

        GenericNode currNode = this.getRoot();

        // Save root node
        path.addNodeToTail(currNode);

        for (int i = 0; i < this.currentDepth; i++)
        {
            final List<? extends GenericNode> children = currNode.getChildren();

            // There can be only one candidate to traverse
            if (children.size() != 1)
                throw new MBeanShellException(command.getArgError(this.getWildcardAtDepth(i), children));

            final GenericNode child = children.get(0);
            path.addNodeToTail(child);
            currNode = child;
        }
        return path;
    }

    private void setElements(final String path)
    {
        final String fullPath;
        // An absolute path is used as given. A relative one is joined to the current path: "x"
        // becomes "/x" at the root or when there is no current path, and "<current>/x" otherwise.
        if (path.startsWith("/"))
        {
            fullPath = path;
        }
        else
        {
            final Path currentPath = this.getRoot().getServerResource().getCurrentPath();

            if (currentPath.isEmpty() || currentPath.getPathLeaf().isRoot())
                fullPath = String.format("/%s", path);
            else
                fullPath = String.format("%s/%s", currentPath, path);
        }

        this.reset();
        final List<String> pathElements = Utils.split(fullPath, "/");

        // A path with no elements, such as "/", leaves the query at the root with no filters
        // applied.
        if (pathElements.size() == 0)
            return;

        for (final String pathElement : pathElements)
        {
            // "." keeps the depth and re-queries the current level with "*".
            if (pathElement.equals("."))
            {
                this.getRoot().queryChildren(this.getCurrentDepth(), "*");
            }
            else if (pathElement.equals(".."))
            {
                // ".." moves up a level first, so the catch-all query applies to the parent level,
                // and then drops that level's literal.
                this.decrementPathDepth();
                this.getRoot().queryChildren(this.getCurrentDepth(), "*");
                if (this.getPathQueries().size() > 0)
                    this.getPathQueries().removeLast();
            }
            else
            {
                // A named element is recorded, filters children at the current depth by that
                // element, and then descends one level.
                this.getPathQueries().addLast(pathElement);
                this.getRoot().queryChildren(this.getCurrentDepth(), pathElement);
                this.incrementPathDepth();
            }
        }
    }
}
