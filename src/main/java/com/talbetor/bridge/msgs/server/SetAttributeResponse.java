/*
 * Reply to a SetAttributeRequest; it carries only the request link and any remote exception from
 * the base class.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

public final class SetAttributeResponse extends ResponseFromClient {

  private static final long serialVersionUID = -4365053839675920499L;

  public SetAttributeResponse(final SetAttributeRequest request) {
    super(request);
  }
}
