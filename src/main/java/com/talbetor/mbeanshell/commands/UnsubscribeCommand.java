/*
 * Runs the unsubscribe shell command, which removes the JMX notification listeners added by the
 * subscribe command. Its path resolution is the same as subscribe's: each argument goes through a
 * PathQuery to leaf nodes, and each node climbs to its MBean folder. The listener to remove is
 * found by the subscriber id stored in the MBean's MBeanContext. That id is cleared once removal
 * succeeds.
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

public class UnsubscribeCommand
        extends MBeanShellCommand {
    public UnsubscribeCommand(final MBeanShellCommands commandType, final String args) {
        super(commandType, args, String.format("usage: %s <mbeans>", commandType.name()));
    }

    @Override
    public void validate() throws MBeanShellException {
        // Without at least one path argument, only the usage line is reported.
        if (this.getArgCount() == 0)
            throw new MBeanShellException(this.getUsage());
    }

    @Override
    public void evaluateCommand(final DsjiEvaluationContext evalContext, final UserSessionContext sessionContext)
            throws MBeanShellException, StatementException {
        final ServerResource serverResource = sessionContext.getServerResource();

        for (String arg : this.getArgsList()) {
            final PathQuery query = new PathQuery(this, sessionContext, serverResource, arg);
            final List<? extends GenericNode> nodes = query.getLeafNodes();

            // A path that matches nothing is an error.
            if (nodes.size() == 0)
                throw new MBeanShellException(this.getNoArgError(query));

            for (GenericNode node : nodes) {

                // Accepts nodes anywhere under an MBean, so unsubscribing a child path
                // unsubscribes its whole MBean.
                if (!node.atOrBelow(MBeanFolder.class))
                    throw new MBeanShellException("%s: [%s]: Not an MBean.", this.getCommandName(), node.asPath());

                final MBeanFolder mbeanFolder = (MBeanFolder) node.getNode(MBeanFolder.class);
                final NotificationsFolder notificationsFolder = mbeanFolder.getNotificationsFolder();
                final MBean mbean = notificationsFolder.getMBeanForPath();
                final JmxConnection conn = mbean.getJmxConnection();
                final MBeanContextManagerSource managerSource = notificationsFolder.getMBeanContextManagerSource();
                final MBeanContext mbeanContext = managerSource.getMBeanContextManager().getMBeanContext(mbean);

                // Refuses MBeans without a recorded subscription. With several nodes under one
                // MBean, the first removes the listener and the next fails here.
                if (!mbeanContext.isSubscribed())
                    throw new MBeanShellException("%s: [%s]: Not subscribed.", this.getCommandName(), mbeanFolder.asPath());

                // The id is cleared only after removal returns. If removal throws, the id stays
                // stored and the error is rethrown as a StatementException.
                try {
                    conn.removeNotificationListener(conn.getNotificationContextManager(),
                                                    mbeanContext.getSubscriberNotificationId());
                    mbeanContext.setSubscriberNotificationId(null);
                }
                catch (Exception e) {
                    throw new StatementException(e);
                }

                // Printed once per node, only after a successful removal.
                evalContext.getOutput().printf("%s: Unsubcribed from MBean [%s]\n", this.getCommandName(), mbean.getObjectName());
            }
        }
    }
}
