/*
 * Top of the folder tree: a fixed folder named "/" with no parent, whose nine entries lead to
 * launchers, MBean server groups, MBean servers, client proxies, server links, notification
 * listeners, beacons, timers and variables. It holds the server resource and the context manager
 * source and overrides the getters that return them, and isRoot reports true. Both references are
 * transient, so a deserialised root comes back with them null.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.talbetor.mbeanshell.tree.FolderChild;
import com.talbetor.mbeanshell.tree.FolderChildren;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.NewChildFunction;
import com.talbetor.mbeanshell.tree.StaticFolder;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.MBeanContextManagerSource;

public class RootFolder
    extends StaticFolder
{

    private static final long serialVersionUID = 307432192737646464L;

    /**
     * Depth of the root level itself, zero.
     */
    public static final int ROOT_DEPTH = 0;

    /**
     * Shared entry table, filled once in the static block; every RootFolder instance is built over
     * the same nine entries.
     */
    private static final FolderChildren folders = new FolderChildren();

    static {
        folders.add(new FolderChild("Launchers",
                                    new NewChildFunction() {
                                        @Override
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            // Each factory in this block ignores the server
                                            // resource argument and only builds the subfolder with
                                            // the name and parent it is given.
                                            return new LaunchersFolder(folderName, parent);
                                        }
                                    }),
                    new FolderChild("MBeanServerGroups",
                                    new NewChildFunction() {
                                        @Override
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            // Server groups get a summary folder, while the
                                            // MBeanServers entry below gets a root folder of its
                                            // own.
                                            return new MBeanServerGroupSummaryFolder(folderName, parent);
                                        }
                                    }),
                    new FolderChild("MBeanServers",
                                    new NewChildFunction() {
                                        @Override
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            return new MBeanServerRootFolder(folderName, parent);
                                        }
                                    }),
                    new FolderChild("ClientProxies",
                                    new NewChildFunction() {
                                        @Override
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            return new ClientProxySummaryFolder(folderName, parent);
                                        }
                                    }),
                    new FolderChild("ServerLinks",
                                    new NewChildFunction() {
                                        @Override
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            return new ServerLinkSummaryFolder(folderName, parent);
                                        }
                                    }),
                    new FolderChild("NotificationListeners",
                                    new NewChildFunction() {
                                        @Override
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            // Leads to the summary folder that holds the listener
                                            // admin MBean and the listener list.
                                            return new NotifLististenerSummaryFolder(folderName, parent);
                                        }
                                    }),
                    new FolderChild("Beacons",
                                    new NewChildFunction() {
                                        @Override
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            return new BeaconsSummaryFolder(folderName, parent);
                                        }
                                    }),
                    new FolderChild("Timers",
                                    new NewChildFunction() {
                                        @Override
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            return new TimersSummaryFolder(folderName, parent);
                                        }
                                    }),
                    new FolderChild("Variables",
                                    new NewChildFunction() {
                                        @Override
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            return new VariablesRootFolder(folderName, parent);
                                        }
                                    }));
    }

    /**
     * Transient, so it is not serialised; after deserialisation this field is null, and so is the
     * value getServerResource returns.
     */
    private final transient ServerResource serverResource;
    private final transient MBeanContextManagerSource mbeanContextManagerSource;

    public RootFolder(final ServerResource serverResource,
                      final MBeanContextManagerSource managerSource) {
        // "/" is the root's name and null its parent; the false flag goes to the same StaticFolder
        // position where ObjectFolder passes true.
        super("/", null, false, folders);
        this.serverResource = serverResource;
        this.mbeanContextManagerSource = managerSource;
    }

    @Override
    public boolean isRoot() {
        // True for every instance of this class.
        return true;
    }

    @Override
    public ServerResource getServerResource() {
        return this.serverResource;
    }

    @Override
    public MBeanContextManagerSource getMBeanContextManagerSource() {
        // Returns the source given to the constructor, or null after deserialisation because the
        // field is transient.
        return this.mbeanContextManagerSource;
    }

}
