/*
 * Lists the client proxy config instances that the server resource returns for this folder's
 * wildcard, turning each one into a ClientProxyConfigInstanceFile leaf. Each file is named by the
 * instance's session name and keeps both the instance itself and this folder as its parent.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.files.ClientProxyConfigInstanceFile;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.ClientProxyConfigInstance;

import java.util.Set;

public class ClientProxyConfigInstancesFolder
        extends GenericFolder {
    private static final long serialVersionUID = 8150589905377607495L;

    public ClientProxyConfigInstancesFolder(final String name, final GenericFolder parent) {
        super(name, parent);
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource) {
        // The files are built eagerly into a new HashSet on every call, so no order is kept and
        // the nodes are recreated each time the folder is listed.
        return Sets.newHashSet(Iterables.transform(serverResource.getClientProxyConfigInstances(getWildcard()),
                new Function<ClientProxyConfigInstance, ClientProxyConfigInstanceFile>() {
                    public ClientProxyConfigInstanceFile apply(final ClientProxyConfigInstance instance) {
                        return new ClientProxyConfigInstanceFile(instance.getSessionName(),
                                ClientProxyConfigInstancesFolder.this, instance);
                    }
                }));
    }
}
