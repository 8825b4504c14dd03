/*
 * Lists the scope kinds with a display label and a persisted flag; the three system and shell
 * scopes are persisted, Lambda is not.
 */
package com.melrotia.dsji;

public enum ScopeType {
  GroupSystem("Group System", true),
  UserSystem("User System", true),
  UserShell("User Shell", true),
  Lambda("Lambda", false);

  private final String description;
  private final boolean persisted;

  ScopeType(final String description, final boolean persisted) {
    this.description = description;
    this.persisted = persisted;
  }

  public String getDescription() { return this.description; }

  public boolean isPersisted() { return persisted; }
}
