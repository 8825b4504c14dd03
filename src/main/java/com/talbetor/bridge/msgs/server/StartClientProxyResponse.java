/*
 * Reply to a StartClientProxyRequest; empty on success, otherwise holding the remote exception set
 * by the request.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

public final class StartClientProxyResponse extends ResponseFromClient {

  private static final long serialVersionUID = -2813139912907692930L;

  public StartClientProxyResponse(final StartClientProxyRequest request) {
    super(request);
  }
}
