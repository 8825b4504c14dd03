/*
 * Lists the client proxy configs that the server resource returns for this folder's wildcard. Each
 * config is shown as an MBeanFolder created through MBeanFolder.newMBeanFolder, with this folder
 * as parent.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.ClientProxyConfig;

import java.util.Set;

public class ClientProxyConfigsFolder
        extends GenericFolder {
    private static final long serialVersionUID = 6343805729919303052L;

    public ClientProxyConfigsFolder(String name, GenericFolder parent) {
        super(name, parent);
    }

    @Override
    public Set<? extends GenericNode> getChildren(ServerResource serverResource) {
        // The lazy transform is copied into a new HashSet, so the config folders are created
        // eagerly and without ordering on each call.
        return Sets.newHashSet(
                Iterables.transform(serverResource.getClientProxyConfigs(getWildcard()),
                        new Function<ClientProxyConfig, MBeanFolder>() {
                            public MBeanFolder apply(ClientProxyConfig config) {
                                return MBeanFolder.newMBeanFolder(config, ClientProxyConfigsFolder.this);
                            }
                        }));
    }
}
