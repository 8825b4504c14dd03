/*
 * Clears the stored notifications of every notification file the path arguments match. It fails on
 * the first argument that matches nothing, or on any matched node that is not a notification file.
 */
package com.talbetor.mbeanshell.commands;

import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeanshell.MBeanShellCommands;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.files.NotificationFile;
import com.talbetor.mbeanshell.tree.path.PathQuery;
import com.melrotia.dsji.DsjiEvaluationContext;

import java.util.List;

public class ClearCommand
        extends MBeanShellCommand {
  public ClearCommand(MBeanShellCommands commandType, String args) {
    super(commandType, args, String.format("usage: %s <notifications>", commandType.name()));
  }

  @Override
  public void validate()
          throws MBeanShellException {
    // At least one path argument is required.
    if (getArgCount() == 0)
      throw new MBeanShellException(getUsage());
  }

  @Override
  public void evaluateCommand(DsjiEvaluationContext evalContext, UserSessionContext sessionContext)
          throws MBeanShellException {
    for (String arg : getArgsList()) {
      PathQuery query = new PathQuery(this, sessionContext, sessionContext.getServerResource(), arg);
      List<? extends GenericNode> nodes = query.getLeafNodes();

      if (nodes.size() == 0)
        throw new MBeanShellException(getNoArgError(query));

      // Nodes are handled in order, so notification files matched before an invalid node have
      // already been cleared when the error is thrown.
      for (GenericNode node : nodes) {
        if (node instanceof NotificationFile) {
          final NotificationFile notif = (NotificationFile) node;
          notif.clearNotifications();
        } else {
          throw new MBeanShellException("%s: %s: Not a notification element.",
                  getCommandName(),
                  node.asPath());
        }
      }
    }
  }
}
