/*
 * Changes the session's current path to the location named by its single argument, as resolved by
 * PathQuery.
 */
package com.talbetor.mbeanshell.commands;

import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeanshell.MBeanShellCommands;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.path.Path;
import com.talbetor.mbeanshell.tree.path.PathQuery;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.melrotia.dsji.DsjiEvaluationContext;

public class CdCommand
    extends MBeanShellCommand {
  public CdCommand(MBeanShellCommands commandType, String args)
  {
    super(commandType, args, String.format("usage: %s <directory>", commandType.name()));
  }

  @Override
  public void validate()
      throws MBeanShellException {
    if ( getArgCount() > 1 )
      throw new MBeanShellException("%s: Too many arguments.", getCommandName());
  }

  @Override
  public void evaluateCommand(DsjiEvaluationContext evalContext, UserSessionContext sessionContext)
      throws MBeanShellException {

    // With no argument the command does nothing, and the current path is left unchanged.
    if ( getArgCount() == 0 )
      return;

    ServerResource serverResource = sessionContext.getServerResource();

    PathQuery query = new PathQuery(this, sessionContext, serverResource, getArgsList().get(0));
    // If resolution throws, setCurrentPath is never reached, so a bad path leaves the current
    // location as it was.
    Path path = query.getPath(this);
    serverResource.setCurrentPath(path);
  }
}
