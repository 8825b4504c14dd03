/*
 * A fixed folder with three named children for server groups: the group-admin MBean, the group
 * definitions and the groups themselves. The children are described once, in a static table shared
 * by every instance. Each entry holds a factory that StaticFolder can call with a ServerResource,
 * a folder name and a parent to create that child.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.talbetor.jmx.MBean;
import com.talbetor.mbeanshell.tree.FolderChild;
import com.talbetor.mbeanshell.tree.FolderChildren;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.NewChildFunction;
import com.talbetor.mbeanshell.tree.StaticFolder;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.MBeanServerGroupAdmin;
import com.melrotia.polydsl.grammar.StatementException;

public class MBeanServerGroupSummaryFolder
        extends StaticFolder {
    private static final long serialVersionUID = -5551671328233897992L;

    /**
     * Static, so all instances share the same child table, and it is filled once when the class
     * loads.
     */
    private static final FolderChildren folders = new FolderChildren();

    static {
        // Shows the group-admin MBean as a plain MBeanFolder under the given folder name.
        folders.add(new FolderChild("MBeanServerGroupAdmin", new NewChildFunction() {
                        @Override
                        public GenericNode newChild(final ServerResource serverResource,
                                                    final String folderName,
                                                    final GenericFolder parent) {
                            // If the admin or its MBean cannot be obtained, the factory returns
                            // null instead of a node.
                            try {
                                final MBeanServerGroupAdmin admin = serverResource.getMBeanServerGroupAdmin();
                                final MBean adminMBean = admin.getMBeanServerGroupAdminMBean();
                                return new MBeanFolder(folderName, parent, adminMBean);
                            }
                            catch (final StatementException e) {
                                return null;
                            }
                        }
                    }),
                    new FolderChild("MBeanServerGroupDefinitions", new NewChildFunction() {
                        @Override
                        public GenericNode newChild(final ServerResource serverResource,
                                                    final String folderName,
                                                    final GenericFolder parent) {
                            // This child and the next take no data from the ServerResource at
                            // creation time, and their folders query it later in getChildren.
                            return new MBeanServerGroupDefinitionsFolder(folderName, parent);
                        }
                    }),
                    new FolderChild("MBeanServerGroups", new NewChildFunction() {
                        @Override
                        public GenericNode newChild(final ServerResource serverResource,
                                                    final String folderName,
                                                    final GenericFolder parent) {
                            return new MBeanServerGroupsFolder(folderName, parent);
                        }
                    }));
    }

    public MBeanServerGroupSummaryFolder(final String name, final GenericFolder parent) {
        // Only the name, the parent and the shared child table vary per instance; the boolean is
        // always false here.
        super(name, parent, false, folders);
    }
}
