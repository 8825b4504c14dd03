/*
 * Fixed folder that groups the client proxy views under three named children:
 * "ClientProxy-Configs", "ClientProxy-Config-Instances" and "ClientProxies". The children are
 * defined once in a static FolderChildren table. Each name is paired with a NewChildFunction that
 * builds the matching list folder from the given name and parent. None of the three factories uses
 * the server resource argument; the configs, instances and connectors are queried only when the
 * created folder's own getChildren runs.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.talbetor.mbeanshell.tree.FolderChild;
import com.talbetor.mbeanshell.tree.FolderChildren;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.NewChildFunction;
import com.talbetor.mbeanshell.tree.StaticFolder;
import com.talbetor.mbeanshell.tree.path.ServerResource;

public class ClientProxySummaryFolder
        extends StaticFolder {
    private static final long serialVersionUID = 8266088920221954804L;
    /**
     * Static and filled in the static initializer before any instance exists, so all
     * ClientProxySummaryFolder objects share one set of child definitions.
     */
    private static final FolderChildren folders = new FolderChildren();

    static {
        folders.add(new FolderChild("ClientProxy-Configs",
                                    new NewChildFunction() {
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            return new ClientProxyConfigsFolder(folderName, parent);
                                        }
                                    }),
                    new FolderChild("ClientProxy-Config-Instances",
                                    new NewChildFunction() {
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            return new ClientProxyConfigInstancesFolder(folderName, parent);
                                        }
                                    }),
                    new FolderChild("ClientProxies",
                                    new NewChildFunction() {
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            // Uses the two-argument constructor, so this connector
                                            // list has no user session and shows every connector
                                            // matching its wildcard.
                                            return new ClientProxyConnectorsFolder(folderName, parent);
                                        }
                                    }));
    }

    public ClientProxySummaryFolder(final String name, final GenericFolder parent) {
        super(name, parent, false, folders);
    }
}
