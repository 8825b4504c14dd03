/*
 * Reply to GetMBeanCountRequest that holds the MBean count read on the server.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class GetMBeanCountResponse
    extends ResponseFromServer {

  private final static long serialVersionUID = -8944609001456551876L;

  /**
   * Stays 0 when the request failed, so the error has to be checked to tell a failure from an
   * empty server.
   */
  private int count = 0;

  public GetMBeanCountResponse(final GetMBeanCountRequest request) {
    super(request);
  }

  public int getCount() {
    return this.count;
  }

  public void setCount(final int count) {
    this.count = count;
  }
}
