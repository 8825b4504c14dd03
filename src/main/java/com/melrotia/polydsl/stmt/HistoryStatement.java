/*
 * Handles the history command and the bang forms that recall and re-run earlier input. The
 * constructor splits the trimmed input once into a selector and trailing text. evaluateStatement
 * lists the history for "history" in any letter case. Otherwise it resolves the selector against
 * the session's UserHistory, echoes the recalled line with the trailing text appended and runs it
 * through the default grammar.
 */
package com.melrotia.polydsl.stmt;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.melrotia.polydsl.grammar.DslGrammar;
import com.melrotia.polydsl.grammar.DslStatement;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.shell.DslEvaluationContext;
import com.melrotia.polydsl.shell.SessionIO;
import com.melrotia.polydsl.shell.UserHistory;

import java.util.List;

public class HistoryStatement
    extends DslStatement {
  private final String  input;
  private final String  firstArg;
  private final String  restArgs;
  /**
   * Set true only by the listing, so saveToHistory reports false for every recall.
   */
  private boolean saveToHistory = false;

  public HistoryStatement(final String input) {
    this.input = input.trim();
    if (this.isRepeatLastCommand()) {
      this.firstArg = "";
      // After "!!", everything else is trailing text with its spacing kept; e.g. "!! -v" gives "
      // -v".
      this.restArgs = this.input.length() > 2 ? this.input.substring(2) : "";
    } else if ((this.input.length() > 1) && this.input.startsWith("!")) {
      // e.g. "!ls -l" gives the selector "ls" and the trailing text " -l", cut from the input
      // after the first word so its spacing is kept.
      final String[] subs = this.input.split("\\s+");
      this.firstArg = (subs[0].length() > 1) ? subs[0].substring(1) : "";
      this.restArgs = (subs.length > 1) ? this.input.substring(subs[0].length()) : "";
    } else {
      this.firstArg = "";
      this.restArgs = "";
    }
  }

  private boolean isRepeatLastCommand() {
    return this.input.startsWith("!!");
  }

  private String getFirstArg() {
    return this.firstArg;
  }

  private boolean isArgNumeric(final String s) {
    try {
      Integer.parseInt(s);
      return true;
    } catch (final Throwable e) {
      return false;
    }
  }

  private int asInt(final String s) {
    try {
      return Integer.parseInt(s);
    } catch (final Throwable e) {
      return -1;
    }
  }

  @Override
  public boolean saveToHistory() {
    return this.saveToHistory;
  }

  @Override
  public void evaluateStatement(final DslEvaluationContext evalContext)
      throws StatementException {
    final SessionIO sessionIO = evalContext.getSessionIO();
    final UserHistory history = this.getSessionContext().getUserHistory();
    if (this.input.equalsIgnoreCase("HISTORY")) {
      this.saveToHistory = true;
      // Passing the current input makes the listing end with this "history" line as the newest
      // event.
      sessionIO.getOutput().println(history.getHistory(sessionIO.getInput()));
    } else {
      String prevInput;
      if (this.isRepeatLastCommand()) {
        prevInput = history.getLastCommand();
      } else if (!Strings.isNullOrEmpty(this.getFirstArg()) && !this.isArgNumeric(this.getFirstArg())) {
        prevInput = history.getCommandByMatch(this.getFirstArg());
      } else if (this.isArgNumeric(this.getFirstArg())) {
        // Positive numbers are absolute event numbers, others are relative to the end
        final int offset = this.asInt(this.getFirstArg());
        // e.g. "!12" fetches event 12 and "!-2" the second most recent, while "!0" goes to the
        // relative lookup and is never found.
        prevInput = (offset > 0) ?
                    history.getCommandByNumber(offset) :
                    history.getCommandByOffset(offset);
      } else {
        throw new StatementException("Invalid history command.");
      }
      prevInput = prevInput + this.restArgs;
      // The resolved line is echoed before it runs, so the user sees what is executed.
      sessionIO.getOutput().println(prevInput);

      final DslGrammar grammar = this.getSessionContext().getDefaultGrammar();
      grammar.evaluateSingleLine(evalContext, prevInput, true, false, true);
    }
  }

  public static String getUsage() {
    return "list list?";
  }

  public static List<String> getCompletions() {
    return Lists.newArrayList("history");
  }
}
