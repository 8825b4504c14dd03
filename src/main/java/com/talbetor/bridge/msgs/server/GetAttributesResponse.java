/*
 * Holds the AttributeList for a GetAttributesRequest. The list is set only when the read
 * succeeded; otherwise it stays null and the remote exception gives the cause.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

import javax.management.AttributeList;

public final class GetAttributesResponse
    extends ResponseFromClient {
    private static final long serialVersionUID = -146405076669111106L;

    private AttributeList attributeList = null;

    public GetAttributesResponse(final GetAttributesRequest request) {
        super(request);
    }

    public AttributeList getAttributeList() {
        return this.attributeList;
    }

    public void setAttributeList(final AttributeList attributeList) {
        this.attributeList = attributeList;
    }
}
