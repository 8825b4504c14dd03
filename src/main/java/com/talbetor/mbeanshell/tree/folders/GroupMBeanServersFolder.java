/*
 * Fixed folder offering three views of User-type MBean servers: "All" is unfiltered, "Named" keeps
 * persisted servers and "Dynamic" keeps servers that are not persisted. Each child is an
 * MBeanServersFolder of type User, built by a NewChildFunction from a static FolderChildren table.
 * The two filtered views receive one of the static predicates. The predicates are exact
 * complements, so every server satisfies exactly one of them.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Predicate;
import com.talbetor.mbeanshell.tree.FolderChild;
import com.talbetor.mbeanshell.tree.FolderChildren;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.NewChildFunction;
import com.talbetor.mbeanshell.tree.StaticFolder;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.MBeanServer;

public class GroupMBeanServersFolder
        extends StaticFolder {
    /**
     * Accepts a server only when isPersisted returns false; it is used for the "Dynamic" view.
     */
    private static final Predicate<MBeanServer> dynamic = new Predicate<MBeanServer>() {
        public boolean apply(final MBeanServer server) {
            return !server.isPersisted();
        }
    };
    /**
     * Accepts a server only when isPersisted returns true; it is used for the "Named" view.
     */
    private static final Predicate<MBeanServer> named = new Predicate<MBeanServer>() {
        public boolean apply(final MBeanServer server) {
            return server.isPersisted();
        }
    };
    private static final long serialVersionUID = 8266088920221954804L;
    /**
     * Static and filled once by the static block, so all instances share the same three child
     * definitions.
     */
    private static final FolderChildren folders = new FolderChildren();

    static {
        folders.add(new FolderChild("All",
                                    new NewChildFunction() {
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            // The three-argument constructor takes no predicate,
                                            // so the "All" view passes no persisted or dynamic
                                            // filter.
                                            return new MBeanServersFolder(folderName, parent, MBeanServer.Type.User);
                                        }
                                    }),
                    new FolderChild("Named",
                                    new NewChildFunction() {
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            return new MBeanServersFolder(folderName, parent, named,
                                                                          MBeanServer.Type.User);
                                        }
                                    }),
                    new FolderChild("Dynamic",
                                    new NewChildFunction() {
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            return new MBeanServersFolder(folderName, parent, dynamic,
                                                                          MBeanServer.Type.User);
                                        }
                                    }));
    }

    public GroupMBeanServersFolder(final String name, final GenericFolder parent) {
        super(name, parent, false, folders);
    }
}
