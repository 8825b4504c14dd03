/*
 * Registers a new server from a name and a URL after checking that the name's parent path is a
 * servers folder. The name is made absolute against the current path and split into its last
 * element, which becomes the server name, and a parent path. The parent path is resolved with
 * PathQuery before the group session's server admin is asked to create the server.
 */
package com.talbetor.mbeanshell.commands;

import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeanshell.MBeanShellCommands;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.folders.MBeanServersFolder;
import com.talbetor.mbeanshell.tree.path.Path;
import com.talbetor.mbeanshell.tree.path.PathQuery;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.List;

public class MkserverCommand
    extends MBeanShellCommand {
  public MkserverCommand(MBeanShellCommands commandType, String args)
  {
    super(commandType, args, String.format("usage: %s <server name> <server url>", commandType.name()));
  }

  @Override
  public void validate()
      throws MBeanShellException {
    // Exactly two arguments are required: the server name, then the URL.
    if ( getArgCount() != 2 ) {
      throw new MBeanShellException(getUsage());
    }
  }

  @Override
  public void evaluateCommand(DsjiEvaluationContext evalContext, UserSessionContext sessionContext)
      throws StatementException {
    ServerResource serverResource = sessionContext.getServerResource();
    String serverArg = getArgsList().get(0);
    String pathArg = getFullPath(serverArg, serverResource);
    String url = getArgsList().get(1);

    // A name ending in a dot, such as "." or "..", cannot name a new server.
    if ( pathArg.endsWith(".") )
      throw new StatementException(getUsage());

    final List<String> pathElements = Utils.split(pathArg, "/");
    if ( pathElements.size() == 0 )
      throw new StatementException(getUsage());

    // Name of the new server
    final String dirName = pathElements.get(pathElements.size() - 1);

    // For a single element the parent is the current folder. Otherwise, the text before the last
    // occurrence of the name is kept, e.g. "/servers/s1" gives "/servers/".
    final String parentPath = (pathElements.size() == 1)
                              ? "./"
                              : pathArg.substring(0, pathArg.lastIndexOf(dirName));

    try {
      // Verify the path for creation
      PathQuery query = new PathQuery(this, sessionContext, sessionContext.getServerResource(), parentPath);
      Path path = query.getPath(this);

      // Check that the parent path is a servers folder
      if ( !path.getPathLeaf().at(MBeanServersFolder.class) )
        throw new StatementException("%s: Invalid server directory path.", parentPath);
    }
    catch (MBeanShellException e) {
      // Resolution errors are rethrown as StatementException, so the statement prints them, and no
      // server is created.
      throw new StatementException(e.getMessage());
    }

    sessionContext.getGroupSessionContext().getMBeanServerAdmin().newServer(dirName, url);
  }
}
