/*
 * Prints the session's current path and rejects any argument.
 */
package com.talbetor.mbeanshell.commands;

import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeanshell.MBeanShellCommands;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.melrotia.dsji.DsjiEvaluationContext;

public class PwdCommand
    extends MBeanShellCommand {
  public PwdCommand(MBeanShellCommands commandType, String args)
  {
    super(commandType, args, String.format("usage: %s", commandType.name()));
  }

  @Override
  public void validate()
      throws MBeanShellException {
    if ( getArgCount() != 0 )
      throw new MBeanShellException(getUsage());
  }

  @Override
  public void evaluateCommand(DsjiEvaluationContext evalContext, UserSessionContext sessionContext) {
    ServerResource serverResource = sessionContext.getServerResource();
    // The path is read from the session's server resource, the same state that cd changes.
    evalContext.getOutput().println(serverResource.getCurrentPath().toString());
  }
}
