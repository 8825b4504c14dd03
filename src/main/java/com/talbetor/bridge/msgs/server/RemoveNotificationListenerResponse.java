/*
 * Reply to a RemoveNotificationListenerRequest, carrying only the base-class state: the request
 * link and any remote exception.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

public final class RemoveNotificationListenerResponse extends ResponseFromClient {

  private static final long serialVersionUID = 2885294189143995976L;

  public RemoveNotificationListenerResponse(final RemoveNotificationListenerRequest request) {
    super(request);
  }
}
