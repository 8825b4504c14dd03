/*
 * Reply to SetAttributesRequest holding the AttributeList the JMX connection returned; its ids
 * come from the request through the super constructor.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

import javax.management.AttributeList;

public final class SetAttributesResponse
        extends ResponseFromServer {
    private static final long serialVersionUID = 3709742344850329014L;

    /**
     * Left null when setAttributes threw, since only the remote exception is set then.
     */
    private AttributeList attributeList = null;

    public SetAttributesResponse(final SetAttributesRequest request) {
        super(request);
    }

    public AttributeList getAttributeList() {
        return this.attributeList;
    }

    public void setAttributeList(final AttributeList attributeList) {
        this.attributeList = attributeList;
    }
}
