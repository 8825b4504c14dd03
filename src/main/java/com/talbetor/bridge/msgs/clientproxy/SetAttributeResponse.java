/*
 * Empty acknowledgement for SetAttributeRequest, carrying the ids copied from the request and, on
 * failure, the remote exception.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class SetAttributeResponse
        extends ResponseFromServer {
    private static final long serialVersionUID = 1667676749033180960L;

    public SetAttributeResponse(final SetAttributeRequest request) {
        super(request);
    }

}
