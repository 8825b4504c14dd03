/*
 * Reply to IsRegisteredRequest that holds the registration check result from the server.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class IsRegisteredResponse
    extends ResponseFromServer {

  private final static long serialVersionUID = -431776584797991574L;

  /**
   * False until setRegistered runs, so a failed check also reads as false, and the error has to be
   * checked to tell the two apart.
   */
  private boolean registered = false;

  public IsRegisteredResponse(final IsRegisteredRequest request) {
    super(request);
  }

  public boolean isRegistered() {
    return this.registered;
  }

  public void setRegistered(final boolean registered) {
    this.registered = registered;
  }
}
