/*
 * Presents a fixed pair of children under a server tree node: one wraps the server's timer-admin
 * MBean in an MBeanFolder, the other is a TimersFolder. The child list is a static FolderChildren
 * filled once in the static initializer and handed to StaticFolder by every constructor call. As a
 * result, all instances share the same two factories, which are called with the ServerResource of
 * the request.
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
import com.talbetor.shellobjects.TimerAdmin;
import com.melrotia.polydsl.grammar.StatementException;

public class TimersSummaryFolder
    extends StaticFolder {
    private static final long serialVersionUID = -5551671328233897992L;
    /**
     * Shared by every instance; class initialization guarantees the static block below has filled
     * it before any constructor passes it on.
     */
    private static final FolderChildren folders = new FolderChildren();

    static {
        folders.add(
            new FolderChild("TimersAdmin", new NewChildFunction() {
                @Override
                public GenericNode newChild(final ServerResource serverResource,
                                            final String name,
                                            final GenericFolder parent) {
                    try {
                        final TimerAdmin admin = serverResource.getTimerAdmin();
                        final MBean adminMBean = admin.getTimerAdminMBean();
                        return new MBeanFolder(name, parent, adminMBean);
                    }
                    catch (final StatementException e) {
                        // A StatementException while fetching the timer admin or its MBean is not
                        // rethrown; this factory yields null for that child instead.
                        return null;
                    }
                }
            }),
            new FolderChild("Timers", new NewChildFunction() {
                @Override
                public GenericNode newChild(final ServerResource serverResource,
                                            final String name,
                                            final GenericFolder parent) {
                    return new TimersFolder(name, parent);
                }
            }));
    }

    public TimersSummaryFolder(final String name,
                               final GenericFolder parent) {
        super(name, parent, false, folders);
    }
}
