/*
 * A deletable tree file wrapping one Beacon, built with its VariableInfo. Deleting it hands the
 * wrapped beacon to the BeaconAdmin from the given server resource.
 */
package com.talbetor.mbeanshell.tree.files;

import com.talbetor.mbeanshell.tree.DeletableFile;
import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.Beacon;
import com.talbetor.shellobjects.BeaconAdmin;
import com.melrotia.dsji.VariableInfo;

public class BeaconFile extends GenericFile<Beacon> implements DeletableFile
{
    private static final long serialVersionUID = 268732814764731103L;

    public BeaconFile(final String beaconName, final GenericFolder parent, final VariableInfo varInfo, final Beacon beacon)
    {
        super(beaconName, parent, varInfo, beacon);
    }

    @Override
    public void deleteFile(final ServerResource resource, final GenericNode node)
    {
        // Acts on the node argument rather than on this, and the cast throws ClassCastException
        // unless that node is a BeaconFile.
        final BeaconFile file = (BeaconFile)node;
        final BeaconAdmin admin = resource.getBeaconAdmin();
        admin.deleteBeacon(file.getElement());
    }
}
