/*
 * Prints the value of each file node that the path arguments match, resolving each argument with a
 * PathQuery against the session's server resource. A matched folder or any other non-file node
 * aborts with an error. When one argument matches several files, each value is prefixed by the
 * node's name.
 */
package com.talbetor.mbeanshell.commands;

import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeanshell.MBeanShellCommands;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.PathQuery;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public class CatCommand
    extends MBeanShellCommand {
  public CatCommand(MBeanShellCommands commandType, String args)
  {
    super(commandType, args, String.format("usage: %s <args>", commandType.name()));
  }

  @Override
  public void validate()
      throws MBeanShellException {
    // At least one path argument is required.
    if ( getArgCount() == 0 ) {
      throw new MBeanShellException(getUsage());
    }
  }

  @Override
  public void evaluateCommand(DsjiEvaluationContext evalContext, UserSessionContext sessionContext)
      throws MBeanShellException, StatementException {

    ServerResource serverResource = sessionContext.getServerResource();
    for ( String arg : getArgsList() ) {
      String fullArg;
      if (arg.endsWith("/")) // dir/
        fullArg = arg + "*";
      else if (arg.endsWith("..") || arg.endsWith("."))  // dir.. or dir.
        fullArg = arg + "/*";
      else
        fullArg = arg;

      PathQuery query = new PathQuery(this, sessionContext, serverResource, fullArg);
      List<? extends GenericNode> nodes = query.getLeafNodes();

      // The first argument that matches nothing ends the command with an error, after output for
      // the earlier arguments has already been printed.
      if ( nodes.size() == 0 )
        throw new MBeanShellException(getNoArgError(query));

      for ( GenericNode node : nodes ) {
        // If it is a folder, throw error
        if ( node instanceof GenericFolder )
          throw new StatementException("%s: %s: Is a directory", getCommandName(), node.asPath());

        if ( node instanceof GenericFile ) {
          Object val = ((GenericFile) node).asWebDavValue(false, false);
          // A null value is printed as the literal text null.
          String valStr = (val == null) ? "null" : evalContext.getOutput().asString(val);

          // A name header is printed only when this argument matched more than one node, and a
          // multi-line value starts on the line after its name.
          if ( nodes.size() > 1 )
            evalContext.getOutput().print(node.getNodeName() + ": " + (valStr.contains("\n") ? "\n" : ""));

          evalContext.getOutput().println(valStr);
        }
        else {
          throw new MBeanShellException("%s: %s: Is a %s type.", getCommandName(), node.asPath(),
                                        node.getClass().getSimpleName());
        }
      }
    }
  }
}
