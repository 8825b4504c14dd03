/*
 * A tree file under a ClientProxyConnectorsFolder wrapping one ClientProxyConnector; it adds no
 * behavior beyond GenericFile and cannot be deleted.
 */
package com.talbetor.mbeanshell.tree.files;

import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.folders.ClientProxyConnectorsFolder;
import com.talbetor.shellobjects.ClientProxyConnector;

public class ClientProxyConnectorFile extends GenericFile<ClientProxyConnector>
{
    private static final long serialVersionUID = -5106600302296839432L;

    public ClientProxyConnectorFile(final String name, final ClientProxyConnectorsFolder parent, final ClientProxyConnector clientProxyConnector)
    {
        super(name, parent, clientProxyConnector);
    }
}
