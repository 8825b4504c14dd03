/*
 * Represents one MBean server group as a folder of its member servers. getChildren asks the
 * ServerResource for the group's members that match the wildcard and wraps each one in an
 * MBeanServerFolder with this folder as its parent.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.MBeanServerGroup;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Set;

public class MBeanServerGroupFolder
        extends GenericFolder {
    private static final long serialVersionUID = -5010506851460151257L;

    /**
     * Not transient, unlike the server handles in the sibling folders, so it takes part in Java
     * serialization of this folder.
     */
    private final MBeanServerGroup serverGroup;

    public MBeanServerGroupFolder(final MBeanServerGroup serverGroup, final GenericFolder parent) {
        super(serverGroup.getName(), parent);
        this.serverGroup = serverGroup;
    }

    public MBeanServerGroup getMBeanServerGroup() {
        return this.serverGroup;
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource)
            throws StatementException {
        // The transform is lazy, but it is copied into the HashSet immediately, so every member
        // server is wrapped during this call.
        return Sets.newHashSet(Iterables.transform(serverResource.getMBeanServerGroupElements(getMBeanServerGroup(),
                                                                               getWildcard()),
                                    new Function<MBeanServer, MBeanServerFolder>() {
                                        @Override
                                        public MBeanServerFolder apply(final MBeanServer mbeanServer) {
                                            // A null statement makes each MBeanServerFolder build
                                            // its own getServer statement from the server name.
                                            return new MBeanServerFolder(null,
                                                                         MBeanServerGroupFolder.this,
                                                                         mbeanServer);
                                        }
                                    }));
    }
}
