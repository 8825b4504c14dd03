/*
 * Supplies a prompt string on demand; implementations decide its text.
 */
package com.melrotia.polydsl.shell;

public interface PromptSource {
  String getPrompt();
}
