/*
 * A deletable tree file wrapping one ServerLinkConfig with its VariableInfo. Deleting it hands the
 * wrapped config to the ServerLinkConfigAdmin from the server resource.
 */
package com.talbetor.mbeanshell.tree.files;

import com.talbetor.mbeanshell.tree.DeletableFile;
import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.ServerLinkConfig;
import com.talbetor.shellobjects.ServerLinkConfigAdmin;
import com.melrotia.dsji.VariableInfo;

public class ServerLinkConfigFile extends GenericFile<ServerLinkConfig> implements DeletableFile
{
    private static final long serialVersionUID = 4903934861467816477L;

    public ServerLinkConfigFile(final String serverLinkConfigName, final GenericFolder parent, final VariableInfo varInfo, final ServerLinkConfig serverLinkConfig)
    {
        super(serverLinkConfigName, parent, varInfo, serverLinkConfig);
    }

    @Override
    public void deleteFile(final ServerResource resource, final GenericNode node)
    {
        // Removes the config held by the node argument, not this; a node that is not a
        // ServerLinkConfigFile makes the cast throw.
        final ServerLinkConfigFile element = (ServerLinkConfigFile)node;
        final ServerLinkConfigAdmin configAdmin = resource.getServerLinkConfigAdmin();
        configAdmin.deleteConfig(element.getElement());
    }
}
