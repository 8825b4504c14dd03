/*
 * A tree file under a ClientProxyConfigInstancesFolder wrapping one ClientProxyConfigInstance; it
 * adds nothing to GenericFile and cannot be deleted.
 */
package com.talbetor.mbeanshell.tree.files;

import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.folders.ClientProxyConfigInstancesFolder;
import com.talbetor.shellobjects.ClientProxyConfigInstance;

public class ClientProxyConfigInstanceFile extends GenericFile<ClientProxyConfigInstance>
{
    private static final long serialVersionUID = 693270483936147389L;

    public ClientProxyConfigInstanceFile(final String name, final ClientProxyConfigInstancesFolder parent, final ClientProxyConfigInstance clientProxyConfigInstance)
    {
        super(name, parent, clientProxyConfigInstance);
    }
}
