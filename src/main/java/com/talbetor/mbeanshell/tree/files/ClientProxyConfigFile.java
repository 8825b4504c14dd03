/*
 * A deletable tree file wrapping one ClientProxyConfig together with its VariableInfo. Deleting it
 * passes the wrapped config to the ClientProxyConfigAdmin obtained from the server resource.
 */
package com.talbetor.mbeanshell.tree.files;

import com.talbetor.mbeanshell.tree.DeletableFile;
import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.ClientProxyConfig;
import com.talbetor.shellobjects.ClientProxyConfigAdmin;
import com.melrotia.dsji.VariableInfo;

public class ClientProxyConfigFile extends GenericFile<ClientProxyConfig> implements DeletableFile
{
    private static final long serialVersionUID = -6162710968536965174L;

    public ClientProxyConfigFile(final String clientProxyConfigName, final GenericFolder parent, final VariableInfo varInfo, final ClientProxyConfig clientProxyConfig)
    {
        super(clientProxyConfigName, parent, varInfo, clientProxyConfig);
    }

    @Override
    public void deleteFile(final ServerResource resource, final GenericNode node)
    {
        // Removes the config held by the node argument, not by this; any node that is not a
        // ClientProxyConfigFile fails the cast.
        final ClientProxyConfigFile element = (ClientProxyConfigFile)node;
        final ClientProxyConfigAdmin admin = resource.getClientProxyConfigAdmin();
        admin.deleteConfig(element.getElement());
    }
}
