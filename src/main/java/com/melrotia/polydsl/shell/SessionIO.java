/*
 * Holds one command's exchange: the input line, the text printed in reply, and any exception
 * raised. setInput starts a new exchange by replacing the output buffer and clearing the
 * exception, so hadSuccess reads true until setExceptionThrown records a failure. toString yields
 * the output text.
 */
package com.melrotia.polydsl.shell;

import com.melrotia.util.PrintString;

public class SessionIO {
  private PrintString output       = new PrintString();
  private String      input        = null;
  private Throwable   exceptionThrown = null;

  public PrintString getOutput() {
    return this.output;
  }

  public String getInput() {
    return this.input;
  }

  public void resetOutput() {
    this.output = new PrintString();
  }

  public void setInput(final String input) {
    this.input = input;
    this.resetOutput();
    this.exceptionThrown = null;
  }

  public boolean hadSuccess() {
    return getExceptionThrown() == null;
  }

  public Throwable getExceptionThrown() {
    return this.exceptionThrown;
  }

  public void setExceptionThrown(final Throwable exceptionThrown) {
    this.exceptionThrown = exceptionThrown;
  }

  public String toString() {
    return this.getOutput().toString();
  }
}
