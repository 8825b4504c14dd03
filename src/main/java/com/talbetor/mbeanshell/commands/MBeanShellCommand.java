/*
 * Base for every shell command. It holds the command's enum type, its space-separated arguments
 * and its usage text, and supplies shared helpers for error messages and path building. The
 * statement calls validate before evaluateCommand, so subclasses check argument counts in validate
 * and do their work in evaluateCommand. That work resolves paths through PathQuery and reports
 * failures with the error helpers.
 */
package com.talbetor.mbeanshell.commands;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.talbetor.jmx.UserSessionContext;
import com.talbetor.mbeanshell.MBeanShellCommands;
import com.talbetor.mbeanshell.MBeanShellGrammar;
import com.talbetor.mbeanshell.grammar.MBeanShellException;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.PathQuery;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.MBeanContextManagerSource;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.Collection;
import java.util.List;

public abstract class MBeanShellCommand {
  private final MBeanShellCommands commandType;
  private final List<String> argList;
  private final String usage;

  protected MBeanShellCommand(MBeanShellCommands commandType, String args, String usage) {
    this.commandType = commandType;
    // A null or empty argument string gives an empty mutable list, so getArgCount returns zero.
    if (Strings.isNullOrEmpty(args))
      this.argList = Lists.newArrayList();
    else
      this.argList = Utils.split(args, " ");
    this.usage = usage;
  }

  protected String getUsage() {
    return this.usage;
  }

  protected List<String> getArgsList() {
    return this.argList;
  }

  protected int getArgCount() {
    return getArgsList().size();
  }

  public abstract void evaluateCommand(DsjiEvaluationContext evalContext, UserSessionContext sessionContext)
      throws MBeanShellException, StatementException;

  /**
   * Accepts any arguments by default, and commands that need a particular count override it.
   */
  public void validate()
      throws MBeanShellException {
    // no-op
  }

  public String getCommandName() {
    return this.commandType.name();
  }

  @SuppressWarnings("unchecked")
  public MBeanContextManagerSource getMBeanContextManagerSource(UserSessionContext sessionContext) {
    // The grammar registered under the shell's name in the session must be an MBeanShellGrammar,
    // and the source returned is whatever was set on it.
    MBeanShellGrammar shellGrammar = (MBeanShellGrammar) sessionContext.getGrammar(MBeanShellGrammar.NAME);
    return shellGrammar.getMBeanContextManagerSource();
  }

  public String getArgError(String wildcard, Collection<? extends GenericNode> nodes) {
    // With no matches, a name whose regex form equals its own text is taken as a plain name and
    // reported as missing; otherwise it is reported as an unmatched pattern. A non-empty
    // collection is always reported as ambiguous.
    if (nodes.size() == 0) {
      String regex = Utils.getWildcardAsRegex(wildcard);
      if (regex.equals(wildcard)) // non-wildcard
        return String.format("%s: %s: No such element.", getCommandName(), wildcard);
      else
        return String.format("%s: %s: No match.", getCommandName(), wildcard);
    }
    else {
      return String.format("%s: %s: Ambiguous.", getCommandName(), wildcard);
    }
  }

  public String getNoArgError(PathQuery query) {
    // Reports the wildcard one level above the query's current depth, clamped at zero, so a query
    // at depth 0 or 1 reports the wildcard at depth 0.
    return String.format("%s: %s: No match.", getCommandName(), query.getWildcardAtDepth(Math.max(query.getCurrentDepth() - 1, 0)));
  }

  /**
   * Relative names are appended to the current path with exactly one separator, e.g. current "/a"
   * with "s" gives "/a/s", and current "/" with "s" gives "/s".
   */
  public String getFullPath(String fileName, ServerResource serverResource) {
    // Check for absolute path
    if (fileName.startsWith("/"))
      return fileName;

    final String currentDir = serverResource.getCurrentPath().toString();
    return String.format("%s%s%s", currentDir, (currentDir.endsWith("/") ? "" : "/"), fileName);
  }
}
