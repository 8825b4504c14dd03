/*
 * Runs the subscribe shell command, which registers a JMX notification listener on every MBean
 * matched by the command's path arguments. Each argument is resolved through a PathQuery to leaf
 * nodes, and each node is walked up to its enclosing MBeanFolder. From there the notifications
 * folder yields the MBean and its MBeanContext. The context holds the subscriber id, which both
 * marks the MBean as subscribed and keys the registration on the connection's notification context
 * manager. Incoming notifications are handed to the context together with the notifications
 * folder.
 */
package com.talbetor.mbeanshell.commands;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.jmx.MBean;
import com.talbetor.jmx.MBeanContext;
import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeanshell.MBeanShellCommands;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.folders.MBeanFolder;
import com.talbetor.mbeanshell.tree.folders.NotificationsFolder;
import com.talbetor.mbeanshell.tree.path.PathQuery;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.MBeanContextManagerSource;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

public class SubscribeCommand
        extends MBeanShellCommand {
    /**
     * Shared by every SubscribeCommand in the JVM, so subscriber ids stay distinct across
     * sessions; incrementAndGet makes the first id number 1, not 0.
     */
    private static final AtomicLong notificationCounter = new AtomicLong(0L);

    /**
     * Passed with every registration, so no notification is filtered out before it reaches the
     * listener.
     */
    public final static NotificationFilter DefaultFilter = new NotificationFilter() {
        // Needed because NotificationFilter extends Serializable.
        private static final long serialVersionUID = -2457487989598432890L;
        @Override
        public boolean isNotificationEnabled(Notification notification) {
            return true;
        }
    };

    /**
     * The usage text is built from the command type's name, so a type named SUBSCRIBE gives
     * "usage: SUBSCRIBE <mbeans>".
     */
    public SubscribeCommand(final MBeanShellCommands commandType, final String args) {
        super(commandType, args, String.format("usage: %s <mbeans>", commandType.name()));
    }

    @Override
    public void validate() throws MBeanShellException {
        // At least one path argument is required; with none, only the usage line is reported.
        if (this.getArgCount() == 0)
            throw new MBeanShellException(this.getUsage());
    }

    @Override
    public void evaluateCommand(final DsjiEvaluationContext evalContext, final UserSessionContext sessionContext)
            throws MBeanShellException, StatementException {
        final ServerResource serverResource = sessionContext.getServerResource();

        // Arguments are handled in order, and any failure throws out of both loops. Subscriptions
        // already made for earlier arguments or nodes stay in place.
        for (String arg : this.getArgsList()) {
            final PathQuery query = new PathQuery(this, sessionContext, serverResource, arg);
            final List<? extends GenericNode> nodes = query.getLeafNodes();

            // A path that matches nothing is an error rather than a silent no-op.
            if (nodes.size() == 0)
                throw new MBeanShellException(this.getNoArgError(query));

            for (GenericNode node : nodes) {

                // Any node at or below an MBean folder is accepted, for example an attribute or
                // operation under it; nodes outside MBeans are rejected.
                if (!node.atOrBelow(MBeanFolder.class))
                    throw new MBeanShellException("%s: [%s]: Not an MBean.", this.getCommandName(), node.asPath());

                // Climbs from the matched node to its MBean folder, so several nodes under one
                // MBean all resolve to the same MBean.
                final MBeanFolder mbeanFolder = (MBeanFolder) node.getNode(MBeanFolder.class);
                final NotificationsFolder notificationsFolder = mbeanFolder.getNotificationsFolder();
                final MBean mbean = notificationsFolder.getMBeanForPath();
                final MBeanContextManagerSource managerSource = notificationsFolder.getMBeanContextManagerSource();
                final MBeanContext mbeanContext = managerSource.getMBeanContextManager().getMBeanContext(mbean);

                // A non-null id means a listener is already registered. If two matched nodes
                // belong to the same MBean, the first subscribes it and the second fails here.
                if (mbeanContext.getSubscriberNotificationId() != null)
                    throw new MBeanShellException("%s: [%s]: Already subscribed.", this.getCommandName(), mbeanFolder.asPath());

                // Captures this MBean's context and notifications folder, so each notification is
                // filed under the MBean it came from; the handback is ignored.
                NotificationListener listener = new NotificationListener() {
                    @Override
                    public void handleNotification(Notification notification, Object handBack) {
                        mbeanContext.addNotificationElement(notification, notificationsFolder);
                    }
                };

                // The id is stored before registration because the listener is registered under
                // it. For user "bob" and counter value 7 the id is "bob shell-7". If registration
                // throws, the id is cleared again.
                mbeanContext.setSubscriberNotificationId(String.format("%s shell-%d",
                                                                sessionContext.getUser().getName(),
                                                                notificationCounter.incrementAndGet()));
                // The null handback matches the listener, which never reads it.
                try {
                    final JmxConnection conn = mbean.getJmxConnection();
                    conn.addNotificationListener(conn.getNotificationContextManager(),
                                                 mbeanContext.getSubscriberNotificationId(),
                                                 mbean.getObjectName(),
                                                 listener,
                                                 DefaultFilter,
                                                 null);
                }
                catch (Exception e) {
                    mbeanContext.setSubscriberNotificationId(null);
                    throw new StatementException(e);
                }

                // Reported once per matched node, after its registration succeeded.
                evalContext.getOutput().printf("%s: Subcribed to MBean [%s]\n", this.getCommandName(), mbean.getObjectName());
            }
        }
    }

}
