/*
 * Reply to GetAttributeRequest that holds the attribute value read on the server. Any error is
 * recorded through the inherited setRemoteException.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import java.io.Serializable;

public final class GetAttributeResponse
    extends ResponseFromServer {

  private final static long serialVersionUID = -431776584797991574L;

  /**
   * Starts as Boolean false, so when the read failed, getObject returns false rather than null.
   */
  private Serializable object = false;

  public GetAttributeResponse(final GetAttributeRequest request) {
    super(request);
  }

  public Serializable getObject() {
    return this.object;
  }

  public void setObject(final Serializable object) {
    this.object = object;
  }
}
