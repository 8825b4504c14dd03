/*
 * Checked exception whose message is built by String.format from a pattern and its arguments.
 */
package com.talbetor.bridge.common;

public class RequestException extends Exception {

  private static final long serialVersionUID = 3695838869059054960L;

  public RequestException(final String msg, final Object... args) {
    // A pattern that does not fit its arguments throws an IllegalFormatException from this
    // constructor.
    super(String.format(msg, args));
  }
}
