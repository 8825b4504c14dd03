/*
 * Fixed folder that groups the three server link views: configurations, config instances and
 * connectors. Each entry's factory ignores the server resource and only creates the subfolder with
 * the name and parent it is given. The entry table is static and shared by every instance.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.talbetor.mbeanshell.tree.FolderChild;
import com.talbetor.mbeanshell.tree.FolderChildren;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.NewChildFunction;
import com.talbetor.mbeanshell.tree.StaticFolder;
import com.talbetor.mbeanshell.tree.path.ServerResource;

public class ServerLinkSummaryFolder
    extends StaticFolder
{

    private static final long serialVersionUID = -5551671328233897992L;

    /**
     * Filled once by the static block below and handed unchanged to every instance.
     */
    private static final FolderChildren folders = new FolderChildren();

    static {
        folders.add(new FolderChild("ServerLink-Configs",
                                    new NewChildFunction() {
                                        @Override
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            return new ServerLinkConfigsFolder(folderName, parent);
                                        }
                                    }),
                    new FolderChild("ServerLink-Config-Instances",
                                    new NewChildFunction() {
                                        @Override
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            return new ServerLinkConfigInstancesFolder(folderName, parent);
                                        }
                                    }),
                    new FolderChild("ServerLinks",
                                    new NewChildFunction() {
                                        @Override
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            // Built with the two-argument constructor, so no user
                                            // session filter applies and connectors of every
                                            // session are listed.
                                            return new ServerLinkConnectorsFolder(folderName, parent);
                                        }
                                    }));
    }

    public ServerLinkSummaryFolder(final String name, final GenericFolder parent) {
        // Every instance passes the same shared table and the false flag to StaticFolder.
        super(name, parent, false, folders);
    }

}
