/*
 * A tree file under a ServerLinkConnectorsFolder wrapping one ServerLinkConnector; it adds nothing
 * beyond GenericFile.
 */
package com.talbetor.mbeanshell.tree.files;

import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.folders.ServerLinkConnectorsFolder;
import com.talbetor.shellobjects.ServerLinkConnector;

public class ServerLinkConnectorFile extends GenericFile<ServerLinkConnector>
{
    private static final long serialVersionUID = -6565822508195787095L;

    public ServerLinkConnectorFile(final String name, final ServerLinkConnectorsFolder parent, final ServerLinkConnector serverLinkConnector)
    {
        super(name, parent, serverLinkConnector);
    }
}
