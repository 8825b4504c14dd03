/*
 * Lists the notification listeners that the server resource returns for this folder's wildcard and
 * shows each one as an MBean folder whose parent is this folder. The children are rebuilt on every
 * getChildren call; this class keeps no list of its own.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.NotifListener;

import java.util.Set;

public class NotifListenersFolder
    extends GenericFolder
{
    private static final long serialVersionUID = -3626264274925693932L;

    public NotifListenersFolder(final String name, final GenericFolder parent) {
        super(name, parent);
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource) {
        // Iterables.transform is a lazy view, but Sets.newHashSet consumes it at once, so each
        // listener is mapped exactly once per call and folders that compare equal collapse into
        // one set entry.
        return Sets.newHashSet(Iterables.transform(serverResource.getListeners(getWildcard()),
                                                   new Function<NotifListener, MBeanFolder>() {
                                                       public MBeanFolder apply(final NotifListener listener) {
                                                           return MBeanFolder.newMBeanFolder(listener,
                                                                                             NotifListenersFolder.this);
                                                       }
                                                   }));
    }
}
