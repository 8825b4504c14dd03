/*
 * A deletable tree file wrapping one NotifListener with its VariableInfo. Deleting it passes the
 * wrapped listener to the NotifListenerAdmin taken from the server resource.
 */
package com.talbetor.mbeanshell.tree.files;

import com.talbetor.mbeanshell.tree.DeletableFile;
import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.NotifListener;
import com.talbetor.shellobjects.NotifListenerAdmin;
import com.melrotia.dsji.VariableInfo;

public class NotifListenerFile extends GenericFile<NotifListener> implements DeletableFile
{
    private static final long serialVersionUID = 5830778765201939598L;

    public NotifListenerFile(final String notificationListenerName, final GenericFolder parent, final VariableInfo varInfo, final NotifListener notifListener)
    {
        super(notificationListenerName, parent, varInfo, notifListener);
    }

    @Override
    public void deleteFile(final ServerResource resource, final GenericNode node)
    {
        // Deletes the listener held by the node argument, not this one; a node that is not a
        // NotifListenerFile makes the cast throw.
        final NotifListenerFile element = (NotifListenerFile)node;
        final NotifListenerAdmin admin = resource.getNotifListenerAdmin();
        admin.deleteListener(element.getElement());
    }
}
