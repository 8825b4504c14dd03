/*
 * A folder whose child names are fixed up front instead of being listed from the server. The names
 * come from the constructor arguments or, failing those, from the FolderChildren registry.
 * getChildren filters those names by the folder's wildcard and turns each match into a node
 * through newChildNode. newChildNode looks the name up in the registry, calls that entry's
 * factory, and stamps the entry's folder order on the result. isCached always reports true.
 */
package com.talbetor.mbeanshell.tree;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public abstract class StaticFolder extends GenericFolder
{
    private static final long serialVersionUID = 6689296303166644827L;
    /**
     * Null until the constructor assigns it; setFolderNames can swap it later, and getChildren
     * always reads the current collection.
     */
    private       Collection<String> folderNames  = null;
    private final FolderChildren     folderChildren;

    protected StaticFolder(final String name, final GenericFolder parent, final boolean sortByName, final FolderChildren folderChildren, final String... folderNames)
    {
        super(name, parent, sortByName);

        this.folderChildren = folderChildren;

        // Explicit names win; with none passed, the registry's names are used, and if the registry
        // is also null, folderNames stays null.
        if(folderNames == null || folderNames.length == 0) {
            // getFolders reads the field assigned just above, so that assignment must come before
            // this check.
            if(getFolders() != null)
                setFolderNames(getFolders().getNames());
        }
        else
            setFolderNames(Lists.newArrayList(folderNames));
    }

    protected FolderChildren getFolders()
    {
        return this.folderChildren;
    }

    @Override
    public boolean isCached()
    {
        return true;
    }

    public void setFolderNames(final Collection<String> folderNames)
    {
        this.folderNames = folderNames;
    }

    public Collection<String> getFolderNames()
    {
        return this.folderNames;
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource resource)
    {
        // Only names matching the folder's wildcard, in its regex form from the superclass, become
        // children.
        final String wildcardString = getWildcardAsRegex();
        final List<String> wildcardList = Utils.getMatches(wildcardString, getFolderNames());

        // The hash set merges nodes that are equal by their own equals, so two names yielding
        // equal nodes appear once.
        return Sets.newHashSet(Iterables.transform(wildcardList,
                                    new Function<String, GenericNode>()
                                    {
                                        @Override
                                        public GenericNode apply(final String name)
                                        {
                                            // A StatementException from the factory turns that
                                            // name into a null entry instead of failing the whole
                                            // listing.
                                            try {
                                                return newChildNode(resource, name, StaticFolder.this);
                                            }
                                            catch(StatementException e) {
                                                return null;
                                            }
                                        }
                                    }));
    }

    protected GenericNode newChildNode(final ServerResource resource, final String name, final GenericFolder parent) throws StatementException
    {
        final FolderChild folderChild = getFolders().getChild(name);

        // A listed name with no registry entry is treated as an internal inconsistency and raised
        // as InternalError, not StatementException.
        if(folderChild == null)
            throw new InternalError(String.format("Invalid %s: %s", getClass().getSimpleName(), name));

        final GenericNode node = folderChild.getNewChildFunction().newChild(resource, name, parent);
        // Factories may return null, so the order is copied only onto real nodes and a null is
        // passed through.
        if(node != null)
            node.setFolderOrder(folderChild.getFolderOrder());
        return node;
    }
}
