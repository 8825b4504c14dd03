/*
 * Fixed folder with two named entries: an admin folder built from the notification listener admin
 * MBean, and a folder listing the individual listeners. The entries are registered once in a
 * static table that every instance shares and hands to StaticFolder. Each entry's factory receives
 * the server resource, the entry name and the parent folder, and returns the node for that entry.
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
import com.talbetor.shellobjects.NotifListenerAdmin;
import com.melrotia.polydsl.grammar.StatementException;

public class NotifLististenerSummaryFolder
    extends StaticFolder
{
    private static final long serialVersionUID = -5551671328233897992L;

    /**
     * Shared by every instance and filled once by the static block below; constructors only pass
     * it on and never add to it.
     */
    private static final FolderChildren folders = new FolderChildren();

    static {
        folders.add(new FolderChild("NotificationListenersAdmin",
                                    new NewChildFunction() {
                                        @Override
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            try {
                                                // Fetching the admin object and its MBean can throw
                                                // StatementException; that case is caught below.
                                                final NotifListenerAdmin admin = serverResource.getNotifListenerAdmin();
                                                final MBean adminMBean = admin.getNotifListenerAdminMBean();
                                                return new MBeanFolder(folderName, parent, adminMBean);
                                            }
                                            catch (final StatementException e) {
                                                // On failure no node is produced for this entry and
                                                // null is returned instead of the exception, so
                                                // whoever calls this factory must cope with a null
                                                // child.
                                                return null;
                                            }
                                        }
                                    }),
                    new FolderChild("NotificationListeners",
                                    new NewChildFunction() {
                                        @Override
                                        public GenericNode newChild(final ServerResource serverResource,
                                                                    final String folderName,
                                                                    final GenericFolder parent) {
                                            // The listener folder starts with no contents of its
                                            // own; NotifListenersFolder.getChildren fetches the
                                            // listeners for its wildcard when it is listed.
                                            return new NotifListenersFolder(folderName, parent);
                                        }
                                    }));
    }

    public NotifLististenerSummaryFolder(final String name, final GenericFolder parent) {
        // Every instance passes the same shared table and the false flag to StaticFolder.
        super(name, parent, false, folders);
    }

}
