/*
 * A tree file under a ServerLinkConfigInstancesFolder wrapping one ServerLinkConfigInstance; it
 * adds nothing to GenericFile and cannot be deleted.
 */
package com.talbetor.mbeanshell.tree.files;

import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.folders.ServerLinkConfigInstancesFolder;
import com.talbetor.shellobjects.ServerLinkConfigInstance;

public class ServerLinkConfigInstanceFile extends GenericFile<ServerLinkConfigInstance>
{
    private static final long serialVersionUID = -1044280604987776308L;

    public ServerLinkConfigInstanceFile(final String name, final ServerLinkConfigInstancesFolder parent, final ServerLinkConfigInstance serverLinkConfigInstance)
    {
        super(name, parent, serverLinkConfigInstance);
    }
}
