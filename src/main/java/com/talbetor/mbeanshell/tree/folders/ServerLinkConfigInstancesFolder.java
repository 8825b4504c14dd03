/*
 * Lists the server link config instances chosen by this folder's wildcard as files, each named
 * after the instance's session name and placed under this folder.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.files.ServerLinkConfigInstanceFile;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.ServerLinkConfigInstance;

import java.util.Set;

public class ServerLinkConfigInstancesFolder
    extends GenericFolder
{
    private static final long serialVersionUID = 4840868956479673907L;

    public ServerLinkConfigInstancesFolder(final String name, final GenericFolder parent) {
        super(name, parent);
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource) {
        // Selection by the wildcard is left to getServerLinkConfigInstances; this method only maps
        // each result to a file. Two instances with the same session name give files with the same
        // name, and whether both stay in the set depends on how ServerLinkConfigInstanceFile
        // defines equality.
        return Sets.newHashSet(Iterables.transform(serverResource.getServerLinkConfigInstances(getWildcard()),
                                                   new Function<ServerLinkConfigInstance, ServerLinkConfigInstanceFile>() {
                                                       public ServerLinkConfigInstanceFile apply(final ServerLinkConfigInstance instance) {
                                                           return new ServerLinkConfigInstanceFile(instance
                                                                                                       .getSessionName(),
                                                                                                   ServerLinkConfigInstancesFolder.this,
                                                                                                   instance);
                                                       }
                                                   }));
    }
}
