/*
 * Lists the timers chosen by this folder's wildcard as MBean folders, and gives itself a putable
 * folder wrapper for WebDAV.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.mbeanshell.webdav.NodeWrapper;
import com.talbetor.mbeanshell.webdav.PutableFolderWrapper;
import com.talbetor.mbeanshell.webdav.ResourceType;
import com.talbetor.shellobjects.Timer;

import java.util.Set;

public class TimersFolder
    extends GenericFolder
{
    private static final long serialVersionUID = -3854258600897275268L;

    public TimersFolder(final String name, final GenericFolder parent) {
        super(name, parent);
    }

    @Override
    public NodeWrapper asWrapper(final ResourceType type,
                                 final String errorMsg) {
        // Returns a PutableFolderWrapper for this folder and type; errorMsg is not passed on.
        return new PutableFolderWrapper(this, type);
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource) {
        // Each call builds new MBean folders from the timers the resource returns; no timers gives
        // an empty set.
        return Sets.newHashSet(Iterables.transform(serverResource.getTimers(getWildcard()),
                                                   new Function<Timer, MBeanFolder>() {
                                                       public MBeanFolder apply(final Timer timer) {
                                                           return MBeanFolder.newMBeanFolder(timer, TimersFolder.this);
                                                       }
                                                   }));
    }
}
