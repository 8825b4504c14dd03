/*
 * Lists the defined MBean server groups as MBean folders. Each group whose name matches the
 * wildcard is shown through its group MBean, using the group name as the folder name.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.MBeanServerGroup;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Set;

public class MBeanServerGroupDefinitionsFolder
        extends GenericFolder {
    private static final long serialVersionUID = -2022053215920461894L;

    public MBeanServerGroupDefinitionsFolder(final String name, final GenericFolder parent) {
        super(name, parent);
    }

    @Override
    public Set<MBeanFolder> getChildren(final ServerResource serverResource) {
        // Iterables.transform is lazy, but Sets.newHashSet consumes it right away, so each group's
        // MBean is fetched during this call.
        return Sets.newHashSet(Iterables.transform(serverResource.getMBeanServerGroups(getWildcard()),
                                    new Function<MBeanServerGroup, MBeanFolder>() {
                                        @Override
                                        public MBeanFolder apply(final MBeanServerGroup mbeanServerGroup) {
                                            try {
                                                return new MBeanFolder(mbeanServerGroup.getName(),
                                                                       MBeanServerGroupDefinitionsFolder.this,
                                                                       mbeanServerGroup.getMBeanServerGroupMBean());
                                            }
                                            catch (final StatementException e) {
                                                return null;
                                            }
                                        }
                                    }));
    }
}
