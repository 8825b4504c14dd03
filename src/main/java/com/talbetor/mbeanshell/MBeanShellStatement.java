/*
 * Wraps one parsed shell command and runs it when the framework evaluates the statement. It first
 * validates the command's arguments, then evaluates the command against the user's session context
 * and the evaluation context's output.
 */
package com.talbetor.mbeanshell;

import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeanshell.commands.MBeanShellCommand;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.polydsl.grammar.DslStatement;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslEvaluationContext;

public class MBeanShellStatement
    extends DslStatement {
  private final MBeanShellCommand shellCommand;

  public MBeanShellStatement(MBeanShellCommand shellCommand) {
    this.shellCommand = shellCommand;
  }

  private MBeanShellCommand getShellCommand() {
    return this.shellCommand;
  }

  @Override
  protected UserSessionContext getSessionContext() {
    return (UserSessionContext) super.getSessionContext();
  }

  @Override
  public void evaluateStatement(DslEvaluationContext dslevalContext)
      throws StatementException {
    // A validation failure aborts the statement as a StatementException, so argument-count errors
    // reach the caller instead of being printed.
    try {
      getShellCommand().validate();
    }
    catch (MBeanShellException e) {
      throw new StatementException(e.getMessage());
    }
    DsjiEvaluationContext evalContext = (DsjiEvaluationContext) dslevalContext;

    @SuppressWarnings("unchecked")
    UserSessionContext sessionContext = getSessionContext();

    @SuppressWarnings({ "unchecked", "unused" })
    ServerResource serverResource = sessionContext.getServerResource();

    // Errors raised while the command runs are printed to the output and not rethrown, so a
    // failing command still ends the statement normally, unlike a validation error.
    try {
      getShellCommand().evaluateCommand(evalContext, sessionContext);
    }
    catch (MBeanShellException e) {
      evalContext.getOutput().println(e.getMessage());
    }
    catch (StatementException e) {
      evalContext.getOutput().println(e.getMessage());
    }
  }
}
