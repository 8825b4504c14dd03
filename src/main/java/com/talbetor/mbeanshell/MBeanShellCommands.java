/*
 * Maps each shell command word to the class that implements it and builds a fresh command object
 * for each parsed line. The grammar looks up the constants with valueOf, so the constant names are
 * the exact, case-sensitive words typed at the prompt. newCommand reflectively calls the class's
 * (MBeanShellCommands, String) constructor and passes the constant itself, so the command can
 * report its own name in usage and error text.
 */
package com.talbetor.mbeanshell;

import com.talbetor.mbeanshell.commands.CatCommand;
import com.talbetor.mbeanshell.commands.CdCommand;
import com.talbetor.mbeanshell.commands.ClearCommand;
import com.talbetor.mbeanshell.commands.LsCommand;
import com.talbetor.mbeanshell.commands.MBeanShellCommand;
import com.talbetor.mbeanshell.commands.MkserverCommand;
import com.talbetor.mbeanshell.commands.PwdCommand;
import com.talbetor.mbeanshell.commands.RmCommand;
import com.talbetor.mbeanshell.commands.RmserverCommand;
import com.talbetor.mbeanshell.commands.SubscribeCommand;
import com.talbetor.mbeanshell.commands.UnsubscribeCommand;

import java.lang.reflect.Constructor;

/**
 * MBeanShellCommands contains valid commands for MBeanShell
 */
public enum MBeanShellCommands {
  pwd(PwdCommand.class),
  cd(CdCommand.class),
  ls(LsCommand.class),
  cat(CatCommand.class),
  rm(RmCommand.class),
  mkserver(MkserverCommand.class),
  rmserver(RmserverCommand.class),
  subscribe(SubscribeCommand.class),
  unsubscribe(UnsubscribeCommand.class),
  clear(ClearCommand.class);

  private final Class<? extends MBeanShellCommand> shellCommandClass;

  MBeanShellCommands(Class<? extends MBeanShellCommand> shellCommandClass) {
    this.shellCommandClass = shellCommandClass;
  }

  /**
   * Any failure is rethrown as IllegalArgumentException, including a class without a public
   * constructor of that exact signature or an exception thrown inside that constructor. The parser
   * then turns it into a parse error.
   */
  public MBeanShellCommand newCommand(String args) {
    try {
      Constructor<?> cc = shellCommandClass.getConstructor(MBeanShellCommands.class, String.class);
      return (MBeanShellCommand) cc.newInstance(this, args);
    }
    catch (Exception e) {
      throw new IllegalArgumentException("Invalid CommandType constructor");
    }
  }
}
