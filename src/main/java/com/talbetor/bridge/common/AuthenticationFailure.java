/*
 * Checked exception that carries only a text message, with no cause attached.
 */
package com.talbetor.bridge.common;

public class AuthenticationFailure extends Exception {

  private static final long serialVersionUID = -3128965427462515418L;

  public AuthenticationFailure(String message) {
    super(message);
  }
}
