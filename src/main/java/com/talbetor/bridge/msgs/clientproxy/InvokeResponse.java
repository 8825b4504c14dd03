/*
 * Reply to InvokeRequest that holds the operation's return value from the server.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import java.io.Serializable;

public final class InvokeResponse
    extends ResponseFromServer {

  private final static long serialVersionUID = 6581336055501379492L;

  private Serializable object = null;

  public InvokeResponse(final InvokeRequest request) {
    super(request);
  }

  /**
   * Stored as Serializable but returned as Object. The value is null when the invocation failed or
   * the operation returned null.
   */
  public Object getObject() {
    return this.object;
  }

  public void setObject(final Serializable object) {
    this.object = object;
  }
}
