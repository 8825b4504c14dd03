/*
 * Reply to a RemoveMBeanListenerRequest. It holds no data of its own, only the link to its request
 * and any remote exception set on it.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

public final class RemoveMBeanListenerResponse
      extends ResponseFromClient
{
    private static final long serialVersionUID = -1699389935678092863L;

    public RemoveMBeanListenerResponse(final RemoveMBeanListenerRequest request)
    {
        super(request);
    }
}
