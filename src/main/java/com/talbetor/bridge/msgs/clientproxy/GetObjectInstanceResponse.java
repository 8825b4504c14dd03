/*
 * Reply to GetObjectInstanceRequest that holds the ObjectInstance looked up on the server.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import javax.management.ObjectInstance;

public final class GetObjectInstanceResponse
    extends ResponseFromServer {

  private final static long serialVersionUID = -431776584797991574L;

  /**
   * Null until setObjectInstance runs, so it stays null when the lookup threw.
   */
  private ObjectInstance objectInstance = null;

  public GetObjectInstanceResponse(final GetObjectInstanceRequest request) {
    super(request);
  }

  public ObjectInstance getObjectInstance() {
    return this.objectInstance;
  }

  public void setObjectInstance(final ObjectInstance objectInstance) {
    this.objectInstance = objectInstance;
  }
}
