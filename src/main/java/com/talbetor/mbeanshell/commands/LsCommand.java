/*
 * Lists what each path argument matches and uses the current location when no path is given. All
 * arguments are resolved before anything is printed, so an argument with no match fails with no
 * partial output. Each matched folder is expanded into its children's descriptions; when more than
 * one node matched, it also gets a name header and a trailing blank line. Other nodes print their
 * own description, in long form when -l is given.
 */
package com.talbetor.mbeanshell.commands;

import com.google.common.collect.Lists;
import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeanshell.MBeanShellCommands;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.CommandOptions;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.PathQuery;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

public class LsCommand
    extends MBeanShellCommand {
  public LsCommand(MBeanShellCommands commandType, String args)
  {
    super(commandType, args, String.format("usage: %s <args>", commandType.name()));
  }

  @Override
  public void evaluateCommand(DsjiEvaluationContext evalContext, UserSessionContext sessionContext)
      throws MBeanShellException, StatementException {

    ServerResource serverResource = sessionContext.getServerResource();
    CommandOptions options = new CommandOptions();

    // Check for -l option
    List<String> args = Lists.newArrayList(getArgsList());
    if ( args.size() > 0 && args.get(0).equals("-l") ) {
      args.remove(0);
      options.setLongForm(true);
    }

    // No path, or only -l, lists the current location.
    if ( args.size() == 0 )
      args.add(".");

    List<GenericNode> nodeList = Lists.newArrayList();
    for ( String arg : args ) {
      // A trailing slash is completed to "dir/." so the query resolves to the folder itself, which
      // the loop below then expands into its children.
      String fullArg = arg + (arg.endsWith("/") ? "." : "");
      PathQuery query = new PathQuery(this, sessionContext, serverResource, fullArg);
      List<? extends GenericNode> nodes = query.getLeafNodes();

      if ( nodes.size() == 0 )
        throw new MBeanShellException("%s: %s: No such element.", getCommandName(), arg);

      nodeList.addAll(nodes);
    }

    for ( GenericNode node : nodeList ) {
      if ( node instanceof GenericFolder ) {

        if ( nodeList.size() > 1 )
          evalContext.getOutput().println(node.getNodeName() + ":");

        // Load the children on demand if they are not loaded yet
        if ( node.getChildren() == null )
          ((GenericFolder) node).queryChildren(node.getDepth(), "*");

        for ( GenericNode child : node.getChildren() )
          evalContext.getOutput().println(child.getDescription(options));

        if ( nodeList.size() > 1 )
          evalContext.getOutput().println();
      }
      else {
        evalContext.getOutput().println(node.getDescription(options));
      }
    }
  }
}
