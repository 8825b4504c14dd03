/*
 * Reply to IsInstanceOfRequest that holds the instance check result from the server.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class IsInstanceOfResponse
    extends ResponseFromServer {

  private final static long serialVersionUID = 6581336055501379492L;

  /**
   * False until setInstanceOf runs, so a failed check also reads as false, and the error must be
   * checked to tell the two apart.
   */
  private boolean instanceOf = false;

  public IsInstanceOfResponse(final IsInstanceOfRequest request) {
    super(request);
  }

  public boolean isInstanceOf() {
    return this.instanceOf;
  }

  public void setInstanceOf(final boolean instanceOf) {
    this.instanceOf = instanceOf;
  }
}
