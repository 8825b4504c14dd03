/*
 * Fixed folder with two children, "BeaconsAdmin" and "Beacons". Both are declared once in a static
 * FolderChildren table that is handed to StaticFolder. Each entry pairs a child name with a
 * NewChildFunction, a factory that takes the server resource, the folder name and the parent, and
 * returns the child node.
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
import com.talbetor.shellobjects.BeaconAdmin;
import com.melrotia.polydsl.grammar.StatementException;

public class BeaconsSummaryFolder
        extends StaticFolder {
    private static final long serialVersionUID = -5551671328233897992L;
    /**
     * Static and filled once in the static block, so every BeaconsSummaryFolder shares the same
     * child definitions.
     */
    private static final FolderChildren folders = new FolderChildren();

    static {
        folders.add(new FolderChild("BeaconsAdmin",
                new NewChildFunction() {
                    // Builds an MBeanFolder over the beacon admin's MBean. If fetching the admin
                    // or its MBean throws StatementException, the factory returns null rather than
                    // a node, so whatever calls this function must cope with a null child.
                    public GenericNode newChild(final ServerResource serverResource,
                                                final String folderName,
                                                final GenericFolder parent) {
                        try {
                            final BeaconAdmin admin = serverResource.getBeaconAdmin();
                            final MBean adminMBean = admin.getBeaconAdminMBean();
                            return new MBeanFolder(folderName, parent, adminMBean);
                        }
                        catch (StatementException e) {
                            return null;
                        }
                    }
                }),
                new FolderChild("Beacons",
                        new NewChildFunction() {
                            public GenericNode newChild(final ServerResource serverResource,
                                                        final String folderName,
                                                        final GenericFolder parent) {
                                // Needs no server access at creation; the beacon list is fetched
                                // only when the new folder's getChildren runs.
                                return new BeaconsFolder(folderName, parent);
                            }
                        }));
    }

    public BeaconsSummaryFolder(final String name, final GenericFolder parent) {
        super(name, parent, false, folders);
    }
}
