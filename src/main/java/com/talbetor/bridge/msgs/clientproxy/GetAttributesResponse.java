/*
 * Reply to GetAttributesRequest that holds the AttributeList read on the server.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import javax.management.AttributeList;

public final class GetAttributesResponse
    extends ResponseFromServer {

  private final static long serialVersionUID = -6827420724505468395L;

  /**
   * Stays null when setAttributeList was never called, which is what happens when the server-side
   * read threw.
   */
  private AttributeList attributeList = null;

  public GetAttributesResponse(final GetAttributesRequest req) {
    super(req);
  }

  public AttributeList getAttributeList() {
    return this.attributeList;
  }

  public void setAttributeList(final AttributeList attributeList) {
    this.attributeList = attributeList;
  }
}
