/*
 * A tree file that collects JMX notifications for one MBean in a RollingQueue built with capacity
 * 100. Callers feed it through addNotification and empty it with clearNotifications. Its WebDAV
 * text is one line for each queued notification. The queue is transient, so Java serialization
 * skips it and readObject builds a fresh empty one. Deleting the file finds the enclosing MBean
 * folder, gets that MBean's context, and asks the context to drop this notification node.
 */
package com.talbetor.mbeanshell.tree.files;

import com.talbetor.jmx.MBean;
import com.talbetor.jmx.MBeanContext;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.DeletableFile;
import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.folders.MBeanFolder;
import com.talbetor.mbeanshell.tree.folders.NotificationsFolder;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.MBeanContextManagerSource;
import com.melrotia.util.RollingQueue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;

import javax.management.Notification;

public class NotificationFile extends GenericFile<String> implements DeletableFile
{
    private static final long                    serialVersionUID  = 7423596822784683067L;
    private              transient RollingQueue<Notification> notificationQueue = RollingQueue.newQueue(100);

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // Field initializers do not run when an object is deserialized, so without this the
        // transient queue would be null afterwards.
        this.notificationQueue = RollingQueue.newQueue(100);
    }

    public NotificationFile(final String name, final NotificationsFolder parent)
    {
        super(name, parent, null);
    }

    @Override
    public String asWebDavValue(final boolean useFormat, final boolean protectQuotes)
    {
        try {
            final StringBuilder builder = new StringBuilder();
            for(Notification notif : getNotificationQueue().asList())
                builder.append(String.format("%s %s [%s]\n", new Date(notif.getTimeStamp()), notif.getType(), notif.getMessage()));
            return builder.toString();
        }
        catch(Exception e) {
            // Any exception while formatting hides all lines behind this one placeholder.
            return "<Unavailable>";
        }
    }

    private RollingQueue<Notification> getNotificationQueue()
    {
        return this.notificationQueue;
    }

    public void addNotification(final Notification notification)
    {
        getNotificationQueue().add(notification);
    }

    public void clearNotifications()
    {
        getNotificationQueue().clear();
    }

    @Override
    public void deleteFile(final ServerResource resource, final GenericNode node) throws MBeanShellException
    {
        // Walks up from the node to its enclosing MBeanFolder; the MBean comes from that folder's
        // notifications folder.
        final MBeanFolder mbeanFolder = (MBeanFolder)node.getNode(MBeanFolder.class);
        final NotificationsFolder notificationsFolder = mbeanFolder.getNotificationsFolder();
        final MBean mbean = notificationsFolder.getMBeanForPath();

        // The context manager source is taken from this file, while the node removed is the
        // argument.
        final MBeanContextManagerSource managerSource = getMBeanContextManagerSource();
        final MBeanContext mbeanContext = managerSource.getMBeanContextManager().getMBeanContext(mbean);
        mbeanContext.removeNotificationNode((NotificationFile)node);
    }
}
