/*
 * Reply to a SetAttributesRequest that adds the list returned by setAttributes to the base request
 * link and remote exception.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

import javax.management.AttributeList;

public final class SetAttributesResponse extends ResponseFromClient {

  private static final long serialVersionUID = 8940556978651295920L;

  public SetAttributesResponse(final SetAttributesRequest request) {
    super(request);
  }

  /**
   * Null unless the request's setAttributes call returned, so callers see null when the request
   * failed.
   */
  private AttributeList attributeList = null;

  public AttributeList getAttributeList() {
    return this.attributeList;
  }

  public void setAttributeList(final AttributeList attributeList) {
    this.attributeList = attributeList;
  }
}
