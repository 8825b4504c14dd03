/*
 * Keeps up to MaxListSize commands in two parallel lists, each command paired with the text shown
 * for it in the listing, and resolves recall requests against them. saveToHistory appends to both
 * lists and drops the oldest pair once the size passes the limit, so the lists stay the same
 * length. count totals every save and removed totals the drops, which keeps event numbers stable
 * as old entries fall off. Lookups that match nothing throw StatementException.
 */
package com.melrotia.polydsl.shell;

import com.google.common.collect.Lists;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.PrintString;

import java.util.LinkedList;
import java.util.List;

public final class UserHistory {
  private static final int        MaxListSize = 20;
  private              int        count       = 0;
  // Number of entries dropped from the front of the lists
  private              int        removed     = 0;
  final                LinkedList<String> commandList = new LinkedList<String>();
  final                LinkedList<String> historyList = new LinkedList<String>();

  private int getCount() {
    return this.count;
  }

  private LinkedList<String> getCommandList() {
    return this.commandList;
  }

  private LinkedList<String> getHistoryList() {
    return this.historyList;
  }

  public String getHistory(final String lastInput) {
    final List<String> tempList = Lists.newArrayList();
    tempList.addAll(this.getHistoryList());
    tempList.add(lastInput);

    final PrintString ps = new PrintString();

    // Numbering starts after the dropped events; e.g. with 25 saves and 5 dropped, the listing
    // runs 6 to 25 and the appended lastInput is shown as 26.
    int i = this.removed + 1;

    for (final String s : tempList) {
      // The newline goes before each line but the first, so the result has no trailing newline.
      if (i > this.removed + 1) {
        ps.println();
      }
      ps.printf(" %d\t%s", i, s);
      i++;
    }

    return ps.toString();
  }

  public String getLastCommand()
      throws StatementException {
    try {
      return this.getCommandList().getLast();
    }
    catch (final Throwable e) {
      throw new StatementException("Event not found.");
    }
  }

  public String getCommandByMatch(final String histCommand)
      throws StatementException {
    // Searches newest first, so the most recent command with that prefix wins; an empty prefix
    // matches the latest command.
    for (int i = this.getCommandList().size() - 1; i >= 0; i--) {
      final String hist = this.getCommandList().get(i);
      if (hist.startsWith(histCommand)) {
        return hist;
      }
    }
    throw new StatementException("%s: Event not found.", histCommand);
  }

  public String getCommandByNumber(final int index)
      throws StatementException {
    // Maps an event number to a list position; e.g. with 5 dropped, event 8 is position 2, while
    // events 1 to 5 fall below zero and are reported as not found.
    final int offset = index - this.removed - 1;
    if (offset >= 0 && offset < this.getCommandList().size()) {
      return this.getCommandList().get(offset);
    }
    else {
      throw new StatementException("%d: Event not found.", index);
    }
  }

  // Index is relative to the end of the history (e.g. -1 is the most recent command)
  public String getCommandByOffset(final int index)
      throws StatementException {
    // count minus removed equals the list size, so with 20 entries index -1 gives position 19 and
    // -20 gives 0; index 0 gives 20 and is not found.
    final int offset = this.getCount() - this.removed + index;
    if (offset >= 0 && offset < this.getCommandList().size()) {
      return this.getCommandList().get(offset);
    }
    else {
      throw new StatementException("%d: Event not found.", index);
    }
  }

  public void saveToHistory(final String command, final String history) {
    this.getCommandList().addLast(command);
    this.getHistoryList().addLast(history);
    this.count++;

    if (this.getCommandList().size() > MaxListSize) {
      this.getCommandList().removeFirst();
      this.getHistoryList().removeFirst();
      this.removed++;
    }
  }
}
