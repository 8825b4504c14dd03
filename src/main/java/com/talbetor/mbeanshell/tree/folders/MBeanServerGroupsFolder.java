/*
 * Lists every MBean server group whose name matches the wildcard, one MBeanServerGroupFolder per
 * group. Expanding a group then lists its member servers.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.MBeanServerGroup;

import java.util.Set;

public class MBeanServerGroupsFolder
        extends GenericFolder {
    private static final long serialVersionUID = -7121612769523972556L;

    public MBeanServerGroupsFolder(final String name, final GenericFolder parent) {
        super(name, parent);
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource) {
        // Each group becomes a folder named after the group, and the lazy transform is copied into
        // a HashSet right away.
        return Sets.newHashSet(Iterables.transform(serverResource.getMBeanServerGroups(getWildcard()),
                                    new Function<MBeanServerGroup, GenericFolder>() {
                                        @Override
                                        public GenericFolder apply(final MBeanServerGroup serverGroup) {

                                            return new MBeanServerGroupFolder(serverGroup, MBeanServerGroupsFolder.this);
                                        }
                                    }));
    }
}
