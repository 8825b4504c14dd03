/*
 * Deletes every node the path arguments match, each of which must be a deletable file. The removal
 * is handed to the node itself, together with the server resource.
 */
package com.talbetor.mbeanshell.commands;

import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeanshell.MBeanShellCommands;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.DeletableFile;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.PathQuery;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.melrotia.dsji.DsjiEvaluationContext;

import java.util.List;

public class RmCommand
    extends MBeanShellCommand {
  public RmCommand(MBeanShellCommands commandType, String args)
  {
    super(commandType, args, String.format("usage: %s <notifications>", commandType.name()));
  }

  @Override
  public void validate()
      throws MBeanShellException {
    // At least one path argument is required.
    if ( getArgCount() == 0 )
      throw new MBeanShellException(getUsage());
  }

  @Override
  public void evaluateCommand(DsjiEvaluationContext evalContext, UserSessionContext sessionContext)
      throws MBeanShellException {
    ServerResource serverResource = sessionContext.getServerResource();

    for ( String arg : getArgsList() ) {
      PathQuery query = new PathQuery(this, sessionContext, serverResource, arg);
      List<? extends GenericNode> nodes = query.getLeafNodes();

      // Processing stops at the first argument with no match or the first node that cannot be
      // deleted, and deletions made before that point remain.
      if ( nodes.size() == 0 )
        throw new MBeanShellException(getNoArgError(query));

      for ( GenericNode node : nodes ) {
        if ( node instanceof DeletableFile )
          ((DeletableFile) node).deleteFile(serverResource, node);
        else
          throw new MBeanShellException("%s: %s: Element cannot be deleted.", getCommandName(), node.asPath());
      }
    }
  }
}
