/*
 * The top of the MBean server tree: a fixed folder with five named children. They are an admin
 * MBean, three server listings split by server type, and a group view. A static table maps each
 * child name to a factory that builds the child from a ServerResource, a folder name and a parent.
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
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.MBeanServerAdmin;
import com.melrotia.polydsl.grammar.StatementException;

public class MBeanServerRootFolder
        extends StaticFolder {
    private static final long serialVersionUID = -3157050296092949729L;

    /**
     * These names serve both as keys in the child table and as the list handed to StaticFolder by
     * the constructor. This constant shares its name with the imported MBeanServerAdmin class.
     * Java reads it as the type in a declaration and as this string in an expression.
     */
    private static final String MBeanServerAdmin = "Admin";
    private static final String Servers = "Servers";
    private static final String ClientProxies = "ClientProxies";
    private static final String ServerLinks = "ServerLinks";
    private static final String Group = "Group";

    /**
     * Static and filled once when the class loads, so all root folders share the same factories.
     */
    private static final FolderChildren folders = new FolderChildren();

    static {
        folders.add(new FolderChild(MBeanServerAdmin, new NewChildFunction() {
                        @Override
                        public GenericNode newChild(final ServerResource serverResource,
                                                    final String folderName,
                                                    final GenericFolder parent) {
                            // Shows the server-admin MBean as a plain MBeanFolder, or yields null
                            // when the admin or its MBean cannot be obtained.
                            try {
                                final MBeanServerAdmin admin = serverResource.getMBeanServerAdmin();
                                final MBean adminMBean = admin.getMBeanServerAdminMBean();
                                return new MBeanFolder(folderName, parent, adminMBean);
                            }
                            catch (final StatementException e) {
                                return null;
                            }
                        }
                    }),
                    new FolderChild(Servers, new NewChildFunction() {
                        @Override
                        public GenericNode newChild(final ServerResource serverResource,
                                                    final String folderName,
                                                    final GenericFolder parent) {
                            // The Servers listing includes both platform and system servers.
                            return new MBeanServersFolder(folderName, parent,
                                                          MBeanServer.Type.ServerPlatform,
                                                          MBeanServer.Type.ServerSystem);
                        }
                    }),
                    new FolderChild(ClientProxies, new NewChildFunction() {
                        @Override
                        public GenericNode newChild(final ServerResource serverResource,
                                                    final String folderName,
                                                    final GenericFolder parent) {
                            // Each of the next two listings is limited to a single server type,
                            // client-proxy platform servers here and server-link platform servers
                            // below.
                            return new MBeanServersFolder(folderName, parent,
                                                          MBeanServer.Type.ClientProxyPlatform);
                        }
                    }),
                    new FolderChild(ServerLinks, new NewChildFunction() {
                        @Override
                        public GenericNode newChild(final ServerResource serverResource,
                                                    final String folderName,
                                                    final GenericFolder parent) {
                            return new MBeanServersFolder(folderName, parent,
                                                          MBeanServer.Type.ServerLinkPlatform);
                        }
                    }),
                    new FolderChild(Group, new NewChildFunction() {
                        @Override
                        public GenericNode newChild(final ServerResource serverResource,
                                                    final String folderName,
                                                    final GenericFolder parent) {
                            // The group view is built by GroupMBeanServersFolder and takes nothing
                            // from the ServerResource at creation time.
                            return new GroupMBeanServersFolder(folderName, parent);
                        }
                    }));
    }

    public MBeanServerRootFolder(final String name, final GenericFolder parent) {
        // The five names are passed again after the table, this time with Group first, whereas the
        // table was filled with the admin entry first.
        super(name, parent, false, folders, Group, Servers, ClientProxies, ServerLinks, MBeanServerAdmin);
    }
}
