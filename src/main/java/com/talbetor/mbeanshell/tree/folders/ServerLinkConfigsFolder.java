/*
 * Lists the server link configurations chosen by this folder's wildcard, showing each one as an
 * MBean folder created through MBeanFolder.newMBeanFolder with this folder as its parent.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.ServerLinkConfig;

import java.util.Set;

public class ServerLinkConfigsFolder
    extends GenericFolder
{
    private static final long serialVersionUID = -1944981469714894446L;

    public ServerLinkConfigsFolder(final String name, final GenericFolder parent) {
        super(name, parent);
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource) {
        // A new set of folders is built on each call from the configs the resource returns; an
        // empty result gives an empty set.
        return Sets.newHashSet(Iterables.transform(serverResource.getServerLinkConfigs(getWildcard()),
                                                   new Function<ServerLinkConfig, MBeanFolder>() {
                                                       public MBeanFolder apply(final ServerLinkConfig config) {
                                                           return MBeanFolder.newMBeanFolder(config,
                                                                                             ServerLinkConfigsFolder.this);
                                                       }
                                                   }));
    }
}
