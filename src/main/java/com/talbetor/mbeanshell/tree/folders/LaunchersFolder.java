/*
 * Fixed folder with two children, "ClientProxy-Launchers" and "ServerLink-Launchers", defined once
 * in a static FolderChildren table shared by all instances. Each entry's NewChildFunction ignores
 * the server resource and builds a session list folder, either ClientProxySessionsFolder or
 * ServerLinkSessionsFolder, from the given name and parent.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.talbetor.mbeanshell.tree.FolderChild;
import com.talbetor.mbeanshell.tree.FolderChildren;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.NewChildFunction;
import com.talbetor.mbeanshell.tree.StaticFolder;
import com.talbetor.mbeanshell.tree.path.ServerResource;

public class LaunchersFolder
        extends StaticFolder {
    private static final long serialVersionUID = 764857597495860113L;
    private static final FolderChildren folders = new FolderChildren();

    static {
        folders.add(new FolderChild("ClientProxy-Launchers",
                                    new NewChildFunction() {
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            // The folder created here queries client proxy user
                                            // sessions only when its getChildren runs, listing
                                            // them as UserSessionSummaryFolder nodes.
                                            return new ClientProxySessionsFolder(folderName, parent);
                                        }
                                    }),
                    new FolderChild("ServerLink-Launchers",
                                    new NewChildFunction() {
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            return new ServerLinkSessionsFolder(folderName, parent);
                                        }
                                    }));
    }

    public LaunchersFolder(final String name, final GenericFolder parent) {
        super(name, parent, false, folders);
    }
}
