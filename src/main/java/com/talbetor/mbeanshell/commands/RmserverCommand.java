/*
 * Removes registered servers. Each argument is made absolute against the current path and resolved
 * with PathQuery. Every matched server folder is then deleted by its node name through the group
 * session's server admin.
 */
package com.talbetor.mbeanshell.commands;

import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeanshell.MBeanShellCommands;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.folders.MBeanServerFolder;
import com.talbetor.mbeanshell.tree.path.PathQuery;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public class RmserverCommand
    extends MBeanShellCommand {
  public RmserverCommand(MBeanShellCommands commandType, String args)
  {
    super(commandType, args, String.format("usage: %s <servers>", commandType.name()));
  }

  @Override
  public void validate()
      throws MBeanShellException {
    if ( getArgCount() == 0 )
      throw new MBeanShellException(getUsage());
  }

  @Override
  public void evaluateCommand(DsjiEvaluationContext evalContext, UserSessionContext sessionContext)
      throws MBeanShellException, StatementException {
    ServerResource serverResource = sessionContext.getServerResource();
    for ( String serverArg : getArgsList() ) {
      // A relative name is prefixed with the current path, e.g. "s1" under "/servers" becomes
      // "/servers/s1", and the name's own text is kept as typed for the query.
      String pathArg = getFullPath(serverArg, serverResource);
      PathQuery query = new PathQuery(this, sessionContext, sessionContext.getServerResource(), pathArg);
      List<? extends GenericNode> nodes = query.getLeafNodes();

      if ( nodes.size() == 0 )
        throw new MBeanShellException(getNoArgError(query));

      for ( GenericNode node : nodes ) {
        // Only server folders can be removed, and the first other node stops the command after any
        // servers matched before it have already been deleted.
        if ( node instanceof MBeanServerFolder ) {
          sessionContext.getGroupSessionContext()
                        .getMBeanServerAdmin()
                        .deleteServer(node.getNodeName());
        }
        else {
          throw new MBeanShellException("%s: %s: Not an element that can be deleted.",
                                        getCommandName(),
                                        node.asPath());
        }
      }
    }
  }
}
