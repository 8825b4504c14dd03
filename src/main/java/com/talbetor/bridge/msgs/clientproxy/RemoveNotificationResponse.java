/*
 * Empty acknowledgement for a RemoveNotificationRequest, carrying only the ids copied from the
 * request and any remote exception.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.ResponseFromServer;

public final class RemoveNotificationResponse
        extends ResponseFromServer {
    private static final long serialVersionUID = 4043267573941379119L;

    public RemoveNotificationResponse(final RemoveNotificationRequest request) {
        super(request);
    }
}
