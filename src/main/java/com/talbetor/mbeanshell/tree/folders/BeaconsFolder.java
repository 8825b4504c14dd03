/*
 * Lists the beacons that the server resource returns for this folder's wildcard. Each beacon is
 * shown as an MBeanFolder created by MBeanFolder.newMBeanFolder, with this folder as parent.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.Beacon;

import java.util.Set;

public class BeaconsFolder
        extends GenericFolder {
    private static final long serialVersionUID = -1287696176724291630L;

    public BeaconsFolder(final String name, final GenericFolder parent) {
        super(name, parent);
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource) {
        // The lazy Guava transform is copied eagerly into a new HashSet, so each call builds fresh
        // folder nodes and keeps no ordering.
        return Sets.newHashSet(
                Iterables.transform(serverResource.getBeacons(getWildcard()), new Function<Beacon, MBeanFolder>() {
                    public MBeanFolder apply(final Beacon beacon) {
                        return MBeanFolder.newMBeanFolder(beacon, BeaconsFolder.this);
                    }
                }));
    }
}
