/*
 * Parses one input line into a statement by splitting off the first word as the command name and
 * passing the rest as one argument string. It also holds the context manager source, which
 * commands fetch back from the session through the grammar registered under NAME.
 */
package com.talbetor.mbeanshell;

import com.talbetor.mbeanshell.commands.MBeanShellCommand;
import com.talbetor.shellobjects.MBeanContextManagerSource;
import com.melrotia.polydsl.grammar.DslGrammar;
import com.melrotia.polydsl.grammar.GenericDslParser;
import com.melrotia.polydsl.grammar.ParserException;

public class MBeanShellGrammar
    extends DslGrammar {
  public static final String NAME = "MBeanShell";
  public static final String[] COMMANDS = { "mbeanshell", "mbs" };
  public static final String RESPONSE = "MBean shell";
  private MBeanContextManagerSource mbeanContextManagerSource = null;

  public MBeanShellGrammar() {
    super(NAME);
  }

  public void setMBeanContextManagerSource(MBeanContextManagerSource source) {
    this.mbeanContextManagerSource = source;
  }

  public MBeanContextManagerSource getMBeanContextManagerSource() {
    return this.mbeanContextManagerSource;
  }

  @Override
  protected GenericDslParser newParser(String input, boolean appendEOF) {
    return null;
  }

  @Override
  public MBeanShellStatement parseStatement(String input, boolean appendEOF)
      throws ParserException {

    // Limit 2 keeps everything after the first space together, e.g. "cat a b" gives ["cat", "a
    // b"], and a bare "pwd" gives one element with an empty argument string.
    final String[] commandLine = input.trim().split(" ", 2);
    final String command = commandLine[0];
    final String args = (commandLine.length == 1) ? "" : commandLine[1].trim();

    MBeanShellCommand shellCommand;
    try {
      // An unknown or wrongly cased word makes valueOf throw, and every failure here is reported
      // as a parse error quoting the whole input line.
      shellCommand = MBeanShellCommands.valueOf(command).newCommand(args);
    }
    catch (Throwable t) {
      throw new ParserException(String.format("Unable to parse [%s]", input));
    }

    return new MBeanShellStatement(shellCommand);
  }
}
